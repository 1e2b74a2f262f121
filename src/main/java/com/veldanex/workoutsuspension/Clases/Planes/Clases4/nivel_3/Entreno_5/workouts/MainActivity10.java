package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This screen runs one timed exercise in the Entreno_5 sequence. The countdown or the right arrow
 * leads to Pause_11, the left arrow goes back to Pause_10, and Salir in the close dialog returns
 * to Clase4Nivel3Entreno5.
 */
public class MainActivity10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration; //Controlar el tiempo de la barra de reproducción

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * TTS
     */
    private TTSManager ttsManager = null;

    /**
     * Every control that interrupts the exercise sets this, and only Play clears it. A tick that
     * sees it cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * This is set only when the screen is being left (the arrows, Salir). Play clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the remaining milliseconds from the last unpaused tick. It stays 0 until the first
     * tick, so pressing Play before any tick starts a timer of 0 ms.
     */
    private long timeRemaining = 0;
    /**
     * This is the current timer. Play cancels it before assigning a new one, so callbacks come
     * from the latest instance.
     */
    private CountDownTimer countDownTimer;

    /**
     * Gif
     */
    private GifImageView gifImageView;

    /**
     * Parametros
     */

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the timer as well as the GIF. Resuming needs
                // Play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // ejercicioNext is announced when moving on to Pause_11, and ejercicioName when going back
        // to Pause_10.
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view keeps no GIF, while
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Información del ejercicio
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens with the timer paused. Coming back does not resume it,
                // so Play has to be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity10.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo2);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);

            }
        });




        /**
         * Inicializar Sonido
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It is also the progress divisor scale, so it must stay
        // nonzero or the tick division fails.
        duration = Integer.parseInt("50");

        /**
         * Inicializar Anuncio y cargar
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Boton Play: reanuda la cuenta desde el tiempo restante
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation(); //Iniciar la animación del gif
                isPaused = false;
                // isCanceled is cleared as well, because a tick that sees either flag cancels the
                // new timer.
                isCanceled = false;

                long countDownInterval = 100;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long initialTimeRemaining = timeRemaining;
                // The old timer has usually cancelled itself on a tick already. Cancelling again
                // here keeps two timers from running if it has not.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTimeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly. The next tick sees the flag and
                        // cancels it, so the last stored timeRemaining is at most one interval
                        // (100 ms) stale. Play then starts a new timer from that value.
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto del temporizador
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress runs from 100 down to 0: remaining millis divided by
                            // duration*10. With duration 50 the divisor is 500, so 50000 ms gives
                            // 100 and 25000 ms gives 50. This assumes the progress bar max is 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante actual
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or leave that came after the last tick still blocks the move to
                        // Pause_11 here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Anuncios de voz
                if (sharedPref.getBoolean("voz", true)) {
                    // This announcement is spoken on every resume, not only the first.
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can be handled,
                    // so it is not null here.
                    ttsManager.initQueue(mensaje);
                }

            }

        });

        //Boton Pausa: Pausa , detiene el temporizador
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not check whether the exercise is already paused, so every press
                // repeats the announcement. Only isPaused is set and isCanceled stays false, so
                // Play can resume from timeRemaining.
                gifImageView.stopAnimation();

                //Anuncios de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                isPaused = true;

            }
        });


        //Boton Izquierda: vuelve a la pausa anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // firing onCountdownFinish after this activity is gone.
                isPaused = true;
                isCanceled = true;


                //Anuncios de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    // The announcement is the "pausa" string followed directly by the exercise
                    // name, with no separator added.
                    ttsManager.initQueue(mensaje + nombreEjercicio);
                }

                //Inicia la Actividad: pausa anterior
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                // Going back leads to the pause before this exercise.
                startActivity(intent);

                // QUITA LA ANIMACION AL CERRAR Y ABRIR UN ACTIVITY: EVITAR PARPADEO
                MainActivity10.this.overridePendingTransition(0, 0);

                //Sup: Finalizara la Actividad
                finish();
            }
        });




        //Boton Derecha: pasa a la siguiente pausa
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to the same Pause_11 as finishing normally, but it stops
                // the timer first.
                isPaused = true;
                isCanceled = true;


                //Anuncios de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioNext;
                    ttsManager.initQueue(mensaje + nombreEjercicio);
                }

                //Inicia la Actividad: Siguiente actividad
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);

                // QUITA LA ANIMACION AL CERRAR Y ABRIR UN ACTIVITY: EVITAR PARPADEO
                MainActivity10.this.overridePendingTransition(0, 0);

                //Sup: Finalizara la Actividad
                finish();
            }
        });

        //Boton Cerrar: Se abre el Dialogo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows first and the pause follows. Continuar only dismisses the
                // dialog and does not resume, so the user must press Play.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other overlays, and nothing resumes when the chooser
                // closes.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The timer started at the end of onCreate writes to progressBar and textView on every
        // tick, so both are assigned before it starts.
        progressBar = findViewById(R.id.progressBar);
        // Rotated so that a value falling from 100 to 0 empties the bar from the opposite side.
        progressBar.setRotation(180); //Rotar ProgressBar

        textView = findViewById(R.id.timer);

        //Inicializar el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Inicializar el contador: Inicia la cuenta
        long countDownInterval = 100;
        // With duration 50 the exercise lasts 50000 ms. The interval of 100 ms gives about 500
        // ticks.
        long initialTimeRemaining = duration * 1000;
        // initialTimeRemaining is computed in int before it widens to long. Here that is 50 * 1000
        // = 50000, and a duration above 2147483 seconds would overflow. The tick and finish logic
        // below repeats the Play timer's, so any change to the progress scale or the flag checks
        // has to be made in both.
        countDownTimer = new CountDownTimer(initialTimeRemaining, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Every button that leaves or interrupts the exercise sets isPaused or isCanceled.
                // Without these checks the old timer would keep updating views and would still
                // call onCountdownFinish after the activity moved on.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto del temporizador
                    textView.setText("" + millisUntilFinished / 1000);
                    // Same scale as the resume timer: millis / (duration*10) maps the full
                    // duration to 100 and the end to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // This is only reached if no tick saw a pause or cancel. It moves straight on to
            // Pause_11.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }


    //ACTIVA EL GIFT CUANDO LA APP INICIA
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even if the timer is paused.
        gifImageView.startAnimation();
    }

    //DETIENE EL GIF CUANDO LA APP SE PAUSA Y CONSUMA EL RECURSO
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. The countdown keeps running while the screen is hidden,
        // and its onFinish can still open Pause_11 unless a pause flag was set first.
        gifImageView.stopAnimation();
    }

    /**
     * Controla que todo al cerrar la aplicación no siga ejecutándose el GIF y el TIMER
     */
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the close dialog and pauses, so the exercise is
        // kept unless Salir is chosen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the exercise. It may whistle and announce the next exercise, then replace this
     * activity with Pause_11.
     */
    private void onCountdownFinish() {
        // Cuenta regresiva finalizada, inicia el sonido y detener Actividad
        progressBar.setProgress(0);
        //Anuncio sonoro
        if (sharedPref.getBoolean("pito", true)) {
            // "pito" and "voz" both read as true when never stored, so the whistle and the voice
            // are on by default.
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;
            ttsManager.initQueue(mensaje + nombreEjercicio);
        }

        //Inicia la Actividad: Siguiente actividad
        Intent siguienteEjercicio = new Intent(this, Pause_11.class);
        startActivity(siguienteEjercicio);

        // QUITA LA ANIMACION AL CERRAR Y ABRIR UN ACTIVITY: EVITAR PARPADEO
        MainActivity10.this.overridePendingTransition(0, 0);

        //Sup: Finalizara la Actividad
        finish();
    }

    //ANUNCIOS
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep these lifecycle calls harmless if the banner view is absent from the
        // layout.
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
        // Cancelling on destroy keeps a live timer from calling back into a finished activity, for
        // example after finishAffinity from Salir.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Dialogo
     */
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once. Callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // requestWindowFeature must come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog like Continuar does, and the exercise
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These lookups only work after setContentView has inflated the dialog layout.
            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cuadro Cierre
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the timer callbacks before the task is cleared, so onCountdownFinish
                    // cannot open Pause_11 afterward.
                    isCanceled = true; // Cancel the CountDownTimer
                    // Clears every activity in the task, then starts the plan screen as a new one.
                    dialog.dismiss();
                    finishAffinity(); // Close all activities in the task stack

                    //Abrir otro Activity
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class);
                    // The plan screen is started from the application context after this
                    // activity's task was finished.
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown last, once all three buttons have listeners.
            dialog.show();

        }

    }

}
