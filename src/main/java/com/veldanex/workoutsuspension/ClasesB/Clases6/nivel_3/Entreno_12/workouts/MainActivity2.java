package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                gifImageView.stopAnimation();
                isPaused = true;
                //Menu info rutina
                new DialogInfoClases6Nivel3Entreno12(MainActivity2.this);
            }
        });

        //noinspection SpellCheckingInspection,SpellCheckingInspection,SpellCheckingInspection,SpellCheckingInspection
        ejercicioName = getResources().getString(R.string.trx_15);
        //noinspection SpellCheckingInspection,SpellCheckingInspection,SpellCheckingInspection,SpellCheckingInspection
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);
        // Obtener una instancia del GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Establecer el GIF
        try {
            // The GIF is read from assets into memory. If it fails to load, the view stays empty
            // and the workout still runs.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //no se cargo el gif
        }
        // These are copied into local values so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;
        ImageView ejer3 = findViewById(R.id.ejer2);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        //Shared Preferences sirven para guardar datos como opciones de la app
        //localmente en el equipo del usuario de forma simple
        //Cargando recursos comunes con Shared Preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String cuentaAtras = "45";
        // duration is in whole seconds. The progress and millisecond maths below depend on it
        // being non-zero, because it is a divisor.
        duration = Integer.parseInt(cuentaAtras);

        /// AD INITIALIZATION //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer resumes from timeRemaining, the last value saved by whichever timer
                // ticked before. Continue cancels the old timer, and both flags are cleared here so
                // that the new timer does not cancel itself.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every tick because the pause buttons only set
                        // them and never hold the timer object. A timer stops at most 100 ms after
                        // pause is pressed.
                        if (isPaused || isCanceled) {
                            // Actividad en pausa o cancelada
                            cancel();
                        } else {
                            // Actualizar el tiempo restante y el progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: millis /
                            // (duration*10) equals millis*100 / (duration*1000). With duration 45,
                            // 22500 ms left gives 22500 / 450 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // This is saved only on ticks that were not paused, so a resume
                            // restarts from the last value shown on screen.
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //Si se pulsa en continuar + voz.
                boolean valor1 = sharedPref.getBoolean("voz", true);
                if (valor1) {
                    //Si la reproducción de voz está activada comenzará el ejercicio.
                    String voz1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz1);
                }
            }
        });
        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                gifImageView.stopAnimation();
                //Si se pulsa en pausa + voz.
                boolean valor2 = sharedPref.getBoolean("voz", true);
                if (valor2) {
                    String voz1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz1);
                }
                isPaused = true;
            }
        });
        //Pausa con botones laterales.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is also set so the running timer stops for good, before this activity
                // is replaced by Pause_2.
                isPaused = true;
                isCanceled = true;
                //Si se pulsa en pausa + voz.
                boolean valor2 = sharedPref.getBoolean("voz", true);
                if (valor2) {
                    //noinspection SpellCheckingInspection,SpellCheckingInspection,SpellCheckingInspection
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = voz1 + ejercicioName;
                    ttsManager.initQueue(voz2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the change of screen looks
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This works the same as the left button, but it moves on to Pause_3 and announces
                // the next exercise instead of the current one.
                isPaused = true;
                isCanceled = true;
                //Si se pulsa en pausa + voz.
                boolean valor2 = sharedPref.getBoolean("voz", true);
                if (valor2) {
                    //noinspection SpellCheckingInspection
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = voz1 + ejercicioNext;
                    ttsManager.initQueue(voz2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Cerrar//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Menu Cerrar rutina
                new DialogCerrarRutina(MainActivity2.this);
                //Pausa
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir//
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so a falling progress value empties from the opposite
        // side.
        progressBar.setRotation(180);
        // set text view for printing countdown timer value
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // ttsManager is created here, after the click listeners are set up. The listeners only use
        // it when clicked, and by then onCreate has finished.
        ttsManager.init(MainActivity2.this);

        // here we set the duration of countdown timer in milliSeconds
        // 1_seconds = 1000_milliSeconds
        long durationInMillis = duration * 1000;
        // CountDowntimer en milisegundos.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close, info and share only set these flags. The timer cancels itself here
                // on its next tick.
                if (isPaused || isCanceled) {
                    // Actividad en pausa o cancelada
                    cancel();
                } else {
                    // Actualizar el tiempo restante y el progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining time as a percentage of the whole exercise:
                    // millisUntilFinished / (duration * 10). For 45 s, 45000 ms gives 100 at the
                    // start and 4500 ms gives 10 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // The continue button reads this value to build its replacement timer. If this
                    // save were dropped, a resume would start from 0 and finish at once.
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                }
            }
            //La siguiente actividad donde ir tras la cuenta atras
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts on onStart and stops on onStop. onStart also
        // restarts the GIF while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Boton para atrás del movil.
     **/
    @Override
    public void onBackPressed() {
        //Menu Cerrar rutina
        new DialogCerrarRutina(MainActivity2.this);
        //Pausa
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Fin de la cuenta atras: pito, voz y paso a la pausa siguiente.
     */
    private void onCountdownFinish() {
        // The bar is set to 0 because the last tick can land above zero and onTick does not run at
        // 0.
        progressBar.setProgress(0);
        //Boolean whistle.
        boolean valor4 = sharedPref.getBoolean("pito", true);
        if (valor4) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz pausa.
        boolean valor = sharedPref.getBoolean("voz", true);
        if (valor) {
            String voz1 = getResources().getString(R.string.pausa);
            String voz2 = voz1 + ejercicioNext;
            ttsManager.initQueue(voz2);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building this object is what shows the dialog. No instance is kept, and each press opens
         * a new dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back leaves isPaused set. The workout
            // then stays paused until continue is pressed.
            dialog.setCancelable(true);
            // A fully transparent background lets the custom layout's own shape show without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Evento al pulsar la X del Dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Evento al pulsar el botón salir del dialog
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer, so its onFinish cannot start Pause_3 after the
                    // routine has been closed.
                    isCanceled = true;
                    // Cerrar las actividades de la rutina
                    dialog.dismiss();
                    finishAffinity();
                    // Iniciar la actividad Clase6Nivel3Entreno12
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(intent);
                }
            });
            // Evento al pulsar el botón Continuar del dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Creates and sets up the ad that shows up on the bottom of the screen.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Test ads are requested for the device with this hashed ID.
        adRequestBuilder.addTestDevice(DEVICE_ID); // This will request test ads on the emulator and device by passing this hashed device ID.
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // These are null checks on the banner for the lifecycle callbacks.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
