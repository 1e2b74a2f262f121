/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from the app assets, then counts down 40 seconds with a numeric label and a
 * progress bar. When the count ends it plays a whistle and speaks the next exercise, depending on
 * preferences, and hands off to the next pause screen. The buttons, the timers and
 * onCountdownFinish coordinate through isPaused, isCanceled and timeRemaining: pausing records the
 * time left, resuming starts a new timer from it, and cancelling stops any pending tick or finish
 * from navigating.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data is filled in onCreate from string resources and literals. The title,
     * description, GIF asset name and video id are passed to the detail screen, and ejercicioNext
     * is the spoken name of the following exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Length of the exercise in seconds; it sets the timer length and the divisor for the progress
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    // Constants
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every button that interrupts the exercise; the running timer's next tick sees it and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently driving the label and progress bar, so it can be cancelled before
     * a replacement starts and again in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a tick or finish that arrives afterwards neither updates the
     * views nor starts another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; resuming builds a new timer of
     * exactly this length.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses both the animation and the countdown, and continuing
                // needs the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel2(MainActivity6.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z38);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = this.getResources().getString(R.string.z78);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        // Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen runs with no
        // animation while the timer still counts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies of the fields for the anonymous listener below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1); //nombre del ejercicio
                i.putExtra("desc", desc); //descripción
                i.putExtra("gif", gif); //gif para mostrar ejercicio
                i.putExtra("video", video); //link del video ej: DO_-FfPpHAo
                startActivity(i);
            }
        });

        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, so the exercise always lasts 40 seconds
        // here.
        String time = "40";
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when not paused, so tapping while the timer runs does not start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so only one timer updates timeRemaining and can
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the time saved by the last unpaused tick instead of from the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Actualizar cada 100ms
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el countdown si está en pausa o cancelado
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer: with 40 s, a remaining
                            // 30000 ms gives 30000 / 400 = 75.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llamar al método cuando el countdown termine
                    }
                };

                countDownTimer.start();

                // The "voz" preference defaults to true, so speech plays unless it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = MainActivity6.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets isPaused; the timer cancels itself on its next
                // tick, leaving timeRemaining at the last value it wrote.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = MainActivity6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_weiter);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick still pending on the old timer can
                // neither write to the views nor call onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity6.this.getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa+nombre);
                }
                // The back arrow goes to the Pause_6 screen and the forward arrow to Pause_7;
                // finish() removes this exercise from the back stack, and the zero transition
                // animations make the switch instant.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity6.this.getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa+siguiente);
                }
                // Skipping forward lands on Pause_7, the same screen that a finished countdown
                // opens.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the exercise; dismissing it does not resume, so
                // continuar is needed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses first, because the chooser takes the user away from the running
                // timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String siteUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, siteUrl); // Write here you Message to share
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with")); // Write here you Header title of sharing dialog
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as the progress value shrinks it empties from the
        // other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts, because onCountdownFinish and
        // the button handlers use it.
        ttsManager.init(this);

        // With duration 40 this is 40000 ms, ticking every 100 ms.
        long countdownTime = duration * 1000; // Tiempo total en milisegundos
        countDownTimer = new CountDownTimer(countdownTime, 100) { // Actualizar cada 100ms
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling here, not in the pause handler, is what stops a paused countdown;
                // timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el countdown si está en pausa o cancelado
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (duration * 10) maps the remaining time to 0–100 for a
                    // 40 s run: 40000 / 400 = 100, 20000 / 400 = 50; the label uses whole seconds,
                    // so 39999 ms shows 39.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against the timer ending after the user paused or left, which would
                // otherwise open Pause_7 a second time or behind another screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llamar al método cuando el countdown termine
            }
        };

        countDownTimer.start();
    }

    // Este método se ejecuta cuando la app vuelve a estar visible (primer plano)
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again, even if the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    // Este método se ejecuta cuando la app está completamente oculta (segundo plano)
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden; the countdown itself is not changed here.
        gifImageView.stopAnimation();
    }

    // Al pulsar atrás se pregunta si cerrar la rutina y se pausa el ejercicio
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the confirm dialog and pauses like the close
        // button.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método para manejar el fin del countdown
    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left it at a small nonzero value.
        progressBar.setProgress(0);
        // The whistle depends on the "pito" preference, which defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = MainActivity6.this.getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa+siguiente);
        }
        // Natural completion goes to the same next pause screen as the forward arrow.
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                //Code to be executed when the user is about to return
                //to the app after tapping on an ad.
            }
        });

    }

    /**
     * Confirm dialog for quitting the routine; creating it shows it at once, and only the exit
     * button changes state in this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back simply dismisses it and the exercise
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCancelar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before closing the task, so no pending timer
                    // callback navigates after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // plan screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));

                }
            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView
        if (mBottomBanner != null) {
            // Resumes the banner with the activity; the null check covers the case where the view
            // was never found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still running, so its callbacks do not touch views of the destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
