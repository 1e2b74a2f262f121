/*
 * Runs one timed exercise in a workout sequence. It shows the exercise GIF from assets, counts
 * down 35 seconds on a progress bar and seconds readout, then whistles, speaks the next exercise
 * and moves to Pause_12. The left arrow returns to Pause_11 and announces this exercise, and the
 * right arrow skips forward to Pause_12. Click handlers and countdown timers share the isPaused
 * and isCanceled flags, with timeRemaining letting continue rebuild a timer from where a pause
 * stopped it. Exiting through the confirmation dialog clears the workout screens and opens the
 * plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    /**
     * Set once in onCreate. The first four are forwarded to the detail screen, and ejercicioNext
     * is spoken before the pause that leads to the next exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Used by setUpBottomBanner to mark banner requests as coming from a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise pauses before the info dialog appears. It resumes only through the
                // continue button.
                DialogInfoClases6Nivel1Entreno15 dialogo = new DialogInfoClases6Nivel1Entreno15(MainActivity11.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imagen_ejercicio = (ImageView) findViewById(R.id.image);
        imagen_ejercicio.setImageResource(R.drawable.clases_06);

        TextView titulo_ejercicio = (TextView) findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the entire GIF into memory. On a read failure the catch leaves the view without
        // animation while the timer runs as usual.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the detail listener.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagen_tool = (ImageView) findViewById(R.id.ejer11);
        imagen_tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pausing before the detail screen stops the countdown from finishing and navigating away
        // while that screen is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The constant parses to 35, the exercise length in seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so taps during a running countdown do not rebuild
                // the timer or replay the cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Removes the previous timer in case it has not ticked since the pause, so two
                // timers never update the readout together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new countdown timer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on. ttsManager is assigned at the end of
                // onCreate, before any click is delivered.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set. The active timer cancels at its next tick, and
                // timeRemaining keeps the last shown value for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });


        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer so that its onFinish cannot also open Pause_12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, which is the one resumed
                    // after Pause_11.
                    String nextEjercicioName = ejercicioName;
                    ttsManager.initQueue(pause + nextEjercicioName);
                }
                // Going back leads to the pause screen before this exercise. Calling finish
                // removes this screen so it is not stacked twice.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer first so a late onFinish cannot launch a second Pause_12. The
                // whistle is skipped on a manual skip.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextEjercicioName = ejercicioNext;
                    ttsManager.initQueue(pause + nextEjercicioName);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses. If the user stays, the countdown remains stopped
        // until continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity11.DialogCerrarRutina dialogo = new MainActivity11.DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // The countdown pauses while the share chooser is showing.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar is drawn turned 180 degrees. Its progress drops from 100 toward 0 as
        // time runs out.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, so the finish cue and every click handler that
        // speaks can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // initialize the countdown timer
        long milliseconds = duration * 1000;
        // 35 × 1000 = 35 000 ms with a tick every 100 ms. The readout uses whole seconds, so 34
        // 999 ms shows 34.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            public void onFinish() {
                // Covers the flags being set after the final tick, so a paused or abandoned
                // exercise does not advance.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    /**
     * Only the GIF restarts on return. The countdown stays paused if it was paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Start the animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back leads to the exit confirmation instead of leaving, and pauses the exercise.
        MainActivity11.DialogCerrarRutina dialogo = new MainActivity11.DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs when the countdown reaches zero without being paused or canceled: clears the bar, plays
     * the whistle and speaks the next exercise when those preferences are on (both default to
     * true), then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextEjercicioName = ejercicioNext;
            ttsManager.initQueue(pause + nextEjercicioName);
        }
        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Constructing this object shows the confirmation. Close and continue only dismiss it, so the
     * exercise stays paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops any timer still running. finishAffinity closes this
                    // screen and the activities below it with the same affinity, and then the plan
                    // screen is started fresh, so back from it does not return into the workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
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
        // Every banner request is flagged with DEVICE_ID as a test device.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(MainActivity11.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling here stops the timer from calling back into destroyed views or starting
        // Pause_12 after the activity ends.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
