/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, an animated
 * GIF read from the app assets and a 40 second countdown, then moves on to a pause screen. The
 * countdown runs on the helper CountDownTimer. Its callbacks and the pause, resume, skip and close
 * buttons share the isPaused, isCanceled and timeRemaining fields to stop, rebuild or abandon it.
 * Pausing only raises a flag: the next tick cancels the timer, and the resume button builds a new
 * timer from the milliseconds saved by the last tick. When the countdown ends or a skip arrow is
 * pressed, an optional whistle and spoken prompt play and the activity starts a pause screen and
 * finishes itself. A bottom banner ad follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Text and asset values for the current exercise, filled in onCreate; the first four are
     * forwarded to the detail screen, and ejercicioNext is spoken when leaving toward the next
     * pause.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, parsed from workTime (40); it also sets the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that interrupts the exercise; while true, the next tick cancels the
     * timer and onFinish does nothing, and only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * The running countdown; a new instance replaces it on each resume, and onDestroy cancels it.
     */
    private CountDownTimer timer;
    /**
     * Raised when the screen is being left (skip arrows, exit dialog) so that a tick or finish
     * still pending cannot navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button restarts
     * from this value. It starts at 0 and is first set by a tick.
     */
    private long timeRemaining = 0;

    // VARIABLE PARA PERSONALIZAR:

    //1 - tiempo del ejercicio en SEGUNDOS.
    private static final String workTime = "40";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar el modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the timer stops on its next tick
                // and the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno5(MainActivity10.this);
            }
        });

        // Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // File name looked up in the app assets, not in resources.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ejercicioNext = getResources().getString(R.string.z33);

        // Para la imagen de info
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; on an
        // IOException the view is left without a GIF and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //botón(info) que mandará a la siguiente actividad el nombre del ejercicio
        final String titulo2 = ejercicioName;
        // Final copies so the click listener below can capture them for the detail screen.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen del Ejercicio
        ImageView ejercicio = findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        // Para información del ejercicio
        LinearLayout ejercicioInfo = findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF name and video id under these
                // extra keys; the countdown here is left paused, not canceled.
                Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Preferencias de usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // variable para ejercicio
        duration = Integer.parseInt(workTime);

        // BANNER ADDMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnIniciar = findViewById(R.id.continuar);
        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume does nothing unless a pause is in effect, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;
                // Empezar a animar el gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the milliseconds saved before the pause; the new timer counts down
                // from there. For example, a pause at 23400 ms left resumes showing 23.
                long timeRemaining = MainActivity10.this.timeRemaining;
                // The old timer has normally canceled itself on the tick after the pause, but it
                // is canceled again here in case no tick has run since.
                if (timer != null) {
                    timer.cancel();
                }
                // Same callbacks as the first timer built at the end of onCreate, so both keep
                // timeRemaining, the text and the progress bar in step.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining milliseconds to hundredths of the full time: with
                            // duration 40, 40000 / 400 = 100 at the start and 20000 / 400 = 50
                            // halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity10.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A raised flag stops this timer from inside its own tick;
                            // timeRemaining keeps the last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or a skip is dropped, so the screen
                        // cannot navigate twice.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Si está activada la "voz", anunciar que se continúa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_ready);
                }
            }

        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la img (gif)
                gifImageView.stopAnimation();
                // Si está activada la "voz", anunciar la pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set here; the timer keeps running until its next tick sees it.
                isPaused = true;
            }
        });

        //botón de izquierda vuelve a la pausa anterior, anunciando este ejercicio
        ImageView ejercicioLeft = findViewById(R.id.left);
        ejercicioLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving so that the still-running timer cannot call
                // onCountdownFinish after this screen has opened the previous pause.
                isPaused = true; // cancelar temporizador
                isCanceled = true; // cancelar temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity10.this.ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                // A zero transition makes the swap to the pause screen look instant; finish
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón de derecha pasa a la pausa siguiente, anunciando el ejercicio siguiente
        ImageView ejercicioRight = findViewById(R.id.right);
        ejercicioRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // cancelar temporizador
                isCanceled = true; // cancelar temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity10.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Same destination as onCountdownFinish, so skipping forward behaves like the
                // countdown ending, without the whistle.
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón para cerrar actividad
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor; the exercise stays paused
                // whichever dialog button is used, except exit.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón para compartir app
        ImageView buttonShared = findViewById(R.id.buttonShare);
        buttonShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Routed through a chooser; the exercise is paused first and stays paused on
                // return.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Girar ProgressBar de acuerdo con la cuenta regresiva
        progressBar =  findViewById(R.id.progressBar);
        // Flipped so the filled part is anchored at the opposite side as the progress value falls.
        progressBar.setRotation(180); // Rotar 180 grados
        // cuenta atras
        textView = findViewById(R.id.timer);

        // Iniciar voz
        ttsManager = new TTSManager();
        // Assigned after the listeners above, which use it only on clicks, and clicks are
        // delivered only after onCreate returns.
        ttsManager.init(this);

        // Initial countdown in milliseconds: 40 s gives 40000, with ticks requested every 100 ms.
        long timeRemaining = duration * 1000;
        timer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity10.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Counting starts as soon as the screen is created, without waiting for the resume button.
        timer.start();
    }

    /**
     * Restarts the GIF each time the activity becomes visible, regardless of the countdown flags.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Crear y empezar animación de GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Parar la animación
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving, and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialogo de cerrar actividad
    private class DialogCerrarRutina {

        /**
         * Creating the object is enough to display the dialog; it is built here and shown at the
         * end.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Ponemos el layout con el diseño del dialogo.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cuando pulsamos sobre el botón cerrar se cierra el dialogo.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Cuando pulsamos sobre el botón salir regresa a la pantalla del entrenamiento
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only isCanceled is set here because both callers already raised isPaused
                    // when they opened the dialog.
                    isCanceled = true; // cancelar temporizador
                    // Cerrar todas las actividades antes
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, so the workout screen opened next is not stacked on the
                    // sequence.
                    finishAffinity();
                    // Abrir la pantalla del entrenamiento
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class);
                    startActivity(intent);
                }
            });

            // Cuando pulsamos sobre el botón continuar cierra el dialogo y sigue con el programa
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the resume button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only when the countdown hits zero unpaused: clears the bar, plays the optional
     * whistle and voice, then replaces this screen with the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference "pito" also counts as on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity10.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        Intent i = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each banner request registers DEVICE_ID as a test device before loading.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The null checks guard the lifecycle calls; mBottomBanner is assigned in onCreate.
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
        // Canceling here keeps ticks from updating views or opening a pause screen after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

}
