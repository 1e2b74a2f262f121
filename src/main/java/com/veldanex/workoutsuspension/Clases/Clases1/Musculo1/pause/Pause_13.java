/*
 * Runs a 40-second rest countdown before MainActivity13, showing the upcoming exercise's name and
 * looping GIF, then moves on automatically when time runs out. A CountDownTimer ticking every 100
 * ms writes the seconds left, a progress value and timeRemaining. The flags isPaused and
 * isCanceled are shared by every button, the exit dialog and both timer instances, and the timer
 * cancels itself on the first tick after either flag is set. Continuar rebuilds a timer from
 * timeRemaining, while the arrows, the dialog and the timer's end navigate away, optionally with a
 * whistle and spoken text switched by the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Pause length in whole seconds; both timers also build the progress divisor from it, so it
     * must stay non-zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Any tick that sees this true cancels the running timer and onFinish returns early, so the
     * screen stays put until Continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving, so a still-running timer stops on its next tick and never
     * launches MainActivity13 on top of the navigation already started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continuar starts the replacement
     * timer from this value, so the resumed count can include up to one 100 ms tick that had
     * already passed.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by Continuar and cancelled in onDestroy, so it must always point at the newest
     * instance.
     */
    private CountDownTimer timer;
    /**
     * ejercicio0Name is spoken when going back to the previous screen, ejercicioName when moving
     * forward or when the pause ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif"; //GIF name
        ejercicioVideo = "PefclAK8zFk"; // ID de Video en YouTube

        // Poner el nombre del ejercicio como título
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        //*************************************************************
        // Alamacenar variables para información de Desc e intent extras
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //*************************************************************

        //Iicializamos el GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // GifImageView takes a byte array, so the whole asset is read into memory; if it can't
            // be opened or read, the exception is swallowed and the view stays without animation.
            InputStream stream = getAssets().open(ejercicioGif); //Cargamos el Archivo gif desde assets
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Iniciamos el icono del ejercicio a color rojo
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView image = findViewById(R.id.image);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        image.setImageResource(R.drawable.clases_01);
        // SRC_IN keeps only the icon's shape and paints all of it in the tint colour.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Función de boton informacion
        LinearLayout info = findViewById(R.id.info);
        // The countdown is paused before the detail screen opens, so coming back leaves it stopped
        // until Continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Setup Textos
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Setup SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; sharedPref is read only for the sound and voice switches, not for
        // this length.
        duration = Integer.parseInt("40");

        //Setup Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn flipped, filling from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //SetupVoz
        ttsManager = new TTSManager();
        // Set up now so it is ready for the phrases queued on pause, resume, navigation and the
        // end of the pause.
        ttsManager.init(this);

        // duration * 1000 is computed in int and then widened; at 40 this gives 40000 ms.
        final long timeCountInMilliSeconds = duration * 1000;

        // Función de boton Informacion
        ImageView info_image = findViewById(R.id.buttonInfoClases);
        info_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM1NoEquip(Pause_13.this);
            }
        });

        // Crear el CountDownTimer con el temporizador restante
        timer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 39950 ms left shows 39 and the last 999 ms
                    // show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts to a percentage of the full pause: the divisor is 40 * 10 = 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el timeRemaining global
                    timeRemaining = millisUntilFinished;
                }else{
                    //Importante detener el timer al cancelar la ventana
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that lands after the last tick must not trigger the whistle,
                // speech or navigation.
                if (isPaused || isCanceled) return;
                // Sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }
                //Ir a siguiente Actividad automáticamente al finalizar la cuenta progresiva
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from the next screen cannot return to this rest screen.
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the countdown then flagged; the ticking timer stops on
                // its next tick, with the dialog already up.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown stays paused
                // afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Realizamos lo mismo con el boton Continuar que colocamos luego de una pausa para continuar con la cuenta progresiva
        ImageView boton_continuar = findViewById(R.id.continuar);
        // The old timer is cancelled first so two timers cannot both update the views and both
        // call onFinish.
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Voz texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Detenemos el temporizador anterior antes de crear uno nuevo
                if (timer != null) {
                    timer.cancel();
                }

                // Tomamos el tiempo que quedaba en la última pausa
                long remainingTimeMillis = timeRemaining;

                if (timer != null) {
                    timer.cancel();
                }
                // Crear un nuevo CountDownTimer con el tiempo restante
                CountDownTimer countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el timeRemaining global
                            timeRemaining = millisUntilFinished;
                        } else {
                            //Importante detener el timer al cancelar la ventana
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Siguiente Actividad
                        // Voz texto a voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                // timer now holds the new instance so a later Continuar or onDestroy cancels this
                // one.
                timer = countDownTimer;
                timer = countDownTimer;

            }
        });

        // Boton Pause
        ImageView boton_pause = findViewById(R.id.pausa);
        boton_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it stops itself on its next tick, within about
                // 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton flecha izquierda - Anterior
        ImageView boton_left = findViewById(R.id.left);
        boton_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer at its next tick and keep its onFinish from
                // opening MainActivity13 over MainActivity12.
                isPaused = true;
                isCanceled = true;
                // Voz texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() leaves the activities below in place, unlike the finishAffinity() used
                // when the pause runs out.
                finish();
            }
        });

        // Boton flecha derecha - Siguiente
        ImageView boton_right = findViewById(R.id.right);
        boton_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and opens MainActivity13 straight away.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, regardless of isPaused.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the same exit dialog and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog from its constructor; creating an instance is all callers
     * do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses it just as Cerrar and Continuar do, and in each of those cases the
            // countdown stays paused until the screen's own Continuar button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so the paused timer cannot navigate afterwards; the
                    // class list is then opened as a new activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // One request is built and loaded into the banner; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Se ejecuta cuando se carga un anuncio con éxito
            }

            @Override
            public void onAdClosed() {
                // Se ejecuta cuando se cierra un anuncio
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's, so it stops its work while the
        // screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks and the onFinish navigation once the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
