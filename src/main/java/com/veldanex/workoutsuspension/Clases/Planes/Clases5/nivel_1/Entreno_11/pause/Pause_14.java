/*
 * Shows a 45-second countdown screen for the exercise named by R.string.z32, with its title, an
 * animated gif read from assets and a bottom banner, and then opens MainActivity14 when the time
 * runs out. Every control that stops the screen sets isPaused, and the back, forward and exit
 * controls also set isCanceled. Each 100 ms tick reads both flags and cancels its own timer when
 * either is set, and onFinish returns early for the same reason. Each live tick stores the time
 * left in timeRemaining, and the continue button reads it to build a replacement timer. The "pito"
 * and "voz" preferences choose whether a whistle plays and whether names and prompts are spoken.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Stays null until onCreate builds it and calls init, which runs before any listener or timer
     * callback can call initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, detail, share and close controls and by the back key. Only the
     * continue button clears it, so after any of those the countdown stays stopped until continue
     * is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit controls, which leave this screen. Continue clears it along
     * with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Holds the millisUntilFinished of the last tick that ran while both flags were clear.
     * Continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is set, so the views below are built for that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the gif and setting isPaused makes the running timer cancel itself on
                // its next tick, at most 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno11 dialogInfoClases5Nivel1Entreno11 = new DialogInfoClases5Nivel1Entreno11(Pause_14.this);
            }
        });

        // Name of the previous exercise, spoken when going back to MainActivity13.
        ejercicio0Name = getResources().getString(R.string.z83);

        // This name is the screen title and the "titulo" extra. It is also spoken when the
        // countdown ends or when the right button is pressed.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        // Sent only as the "video" extra to DetailActivityClases.
        ejercicioVideo = "PCZJbQdYpsI";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole gif is read into a byte array before it is handed to the view. On an
        // IOException the view stays empty, but the countdown below still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints every visible pixel with colorRojo.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The listener below captures these final locals, so the extras it sends are the values
        // read here.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases opens on top of this screen, which stays alive and paused.
                // On return the user has to press continue.
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_14.this.startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // This must be assigned before the timer is created, because onFinish and the listeners
        // read "pito" and "voz" from it. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);

        // Timer Code
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);

        // 45 * 1000 = 45000 ms, computed in int and widened to long.
        long durationMillis = duration * 1000;

        // Ticks every 100 ms so the seconds label and the bar move smoothly. onFinish opens
        // MainActivity14 once the 45 seconds run out without a pause.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Comprobar que el temporizador no esta detenido o Repetido, para evitar superposiciones
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 44900 ms left shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 45 * 10 = 450, so 45000 ms gives 100, 22500 ms gives 50 and
                    // anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect: the timer stops itself from inside a tick,
                    // and timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer stopped by pause or cancel must not play sounds or navigate if onFinish
                // still runs.
                if (isPaused || isCanceled) return;
                // Recuperar valor activado de VOZ o PITO
                Boolean activadoPito = sharedPref.getBoolean("pito", true);
                if (activadoPito) {
                    // Reproducir Pitido Entrenamiento.
                    SoundPool.playWhistle(Pause_14.this.getApplicationContext());
                }

                // Recuperar valor activado de VOZ o PITO
                Boolean activadoVoz = sharedPref.getBoolean("voz", true);
                if (activadoVoz) {
                    // Reproducir con LENGUAJE
                    String strMessage5 = ejercicioName;
                    // Speaks the exercise name as the screen moves on to MainActivity14.
                    ttsManager.initQueue(strMessage5);
                }
                //Poner progress vacío
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, not just this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonCancelar = findViewById(R.id.buttonClose);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mostrar el cuadro de diálogo para cerrar la rutina
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share sheet opens over this paused screen, and the countdown does not resume
                // on return.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Hacer clic en CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the screen is paused, so two timers can never run
                // at once.
                if (!isPaused) return;
                // Recuperar valor activado de VOZ o PITO
                Boolean activadoVoz = sharedPref.getBoolean("voz", true);
                if (activadoVoz) {
                    String strMessage1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strMessage1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This is the value stored by the last tick before the pause, for example 30000
                // ms.
                long remainingTimeMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is replaced, so its callbacks
                    // cannot run alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar resumes from
                            // where it stopped: 30000 ms gives 66, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacenar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This has the same guard and the same end-of-countdown steps as the first
                        // timer's onFinish.
                        if (isPaused || isCanceled) return;
                        // Cuando se acaba el descanso salta el siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_14.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String strMessage = ejercicioName;
                            ttsManager.initQueue(strMessage);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Hacer clic en PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets only isPaused, so the timer cancels on its next tick and continue can
                // restart it from timeRemaining.
                isPaused = true;
                // Recuperar valor activado de VOZ o PITO
                Boolean activadoVoz = sharedPref.getBoolean("voz", true);
                if (activadoVoz) {
                    String strMessage1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strMessage1);
                }
            }
        });

        ImageView buttonVolver = findViewById(R.id.left);
        buttonVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running countdown at its next tick. Without it the timer
                // could still finish and open MainActivity14 after this screen has been left.
                isCanceled = true;
                Boolean activadoVoz = sharedPref.getBoolean("voz", true);
                if (activadoVoz) {
                    // ejercicio0Name is the name set from R.string.z83 at the top of onCreate.
                    String strMessage1 = ejercicio0Name;
                    ttsManager.initQueue(strMessage1);
                }
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView buttonAvanzar = findViewById(R.id.right);
        buttonAvanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping ahead cancels the countdown, so MainActivity14 is opened only once,
                // from this click, and not again by onFinish.
                isCanceled = true;
                Boolean activadoVoz = sharedPref.getBoolean("voz", true);
                if (activadoVoz) {
                    String strMessage1 = ejercicioName;
                    ttsManager.initQueue(strMessage1);
                }
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is closed here. Because isCanceled is set, the old timer
                // cannot open MainActivity14 a second time.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible, whether or not the countdown is
        // paused. Only continue restarts the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The countdown length in seconds. It is also the base of the progress divisor duration * 10.
     */
    private int duration;

    /**
     * The back key does not call super, so it never leaves directly. It opens the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        // Mostrar el cuadro de diálogo para cerrar la rutina
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is an inner (non-static) class, so its listeners can set isCanceled and finish the
     * activity. All of its work happens in the constructor, which ends by showing the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable set, back or a tap outside dismisses the dialog. isPaused stays
            // true, so the countdown waits for continue.
            dialog.setCancelable(true);
            // The transparent window background lets the layout draw its own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarCuadro = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes a tick that runs after finish cancel the timer, and makes
                    // onFinish return early.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_14.this.finish();
                    // Clase5Nivel1Entreno11 is started from the application context after this
                    // screen is finished.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only dismisses the dialog. The countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // Banners de promocion de la app
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device and is loaded into the banner found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call super, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The null check covers a callback that runs before the banner field has been set in
            // onCreate.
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
        // Cancelling here keeps ticks and onFinish from running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
