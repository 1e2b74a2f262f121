/*
 * Runs one timed exercise screen in a workout plan. It shows the exercise title and an animated
 * GIF from assets, then counts down 40 seconds with a text label and a progress bar, and when the
 * time is up it moves to the Pause_7 screen. Most controls act through two shared flags, isPaused
 * and isCanceled, and the countdown checks them on every 100 ms tick. A pause stops the timer and
 * keeps the last remaining time in timeRemaining, so continue can start a new timer from that
 * point. Spoken cues go through TTSManager and the whistle through SoundPool, and each is turned
 * on or off by the "voz" or "pito" preference, both of which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {


    /**
     * Per-exercise data set in onCreate; name, description, GIF and video are passed to the detail
     * screen, and ejercicioNext is spoken when leaving toward Pause_7.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it is also the divisor base for the progress calculation in
     * both timers.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; a running timer cancels itself on its next
     * tick while this is true, and continue only resumes when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks a permanent stop (skip or exit), so a timer that is still running neither ticks the UI
     * nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    /**
     * Passed to the ad request as a test device so that device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the exercise; the user has to press continue to resume
        // the countdown.
        ImageView imageView9 = findViewById(R.id.buttonInfoClases);
        imageView9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView head = findViewById(R.id.image);
        head.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as a byte array; if the file cannot be opened, the view
            // is left without an animation and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the click listener below and sent as extras to
        // DetailActivityClases.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView imageView8 = findViewById(R.id.ejer6);
        imageView8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout expandlayout = findViewById(R.id.info);
        expandlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen sets isPaused, so the countdown stops on its next tick
                // and stays stopped when the user comes back.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        //COUNTDOWN
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView2 = findViewById(R.id.continuar);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless something has paused the exercise, which keeps a second timer
                // from being built over a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Create a new CountDownTimer instance with the remaining time
                final long remainingTime = timeRemaining;
                // The old timer may not have ticked since the pause, so it is stopped here to
                // avoid two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer if it's paused or canceled
                        } else {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the ProgressBar progress
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress based on the remaining time
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Handle the countdown finish event
                        onCountdownFinish();
                    }
                }.start();

                // The TTS queue call comes after the timer starts, so the spoken cue does not hold
                // up the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView imageView11 = findViewById(R.id.pausa);
        imageView11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only isPaused is set here; the running timer sees it within one 100 ms tick,
                // cancels itself and leaves timeRemaining at the last value it shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true; // Pause the countdown
            }
        });

        ImageView imageView3 = findViewById(R.id.left);
        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that the running timer stops and its onFinish cannot also
                // start Pause_7 after this screen has closed.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioName;
                    // Here the current exercise's name is spoken after the pause phrase, while the
                    // right button and the natural finish speak ejercicioNext.
                    ttsManager.initQueue(voz + voz2);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the pause screen replaces this
                // one without a visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView4 = findViewById(R.id.right);
        imageView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    ttsManager.initQueue(voz + voz2);
                }

                // Same exit as a finished countdown, so skipping forward and waiting out the timer
                // lead to the same Pause_7 screen.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView13 = findViewById(R.id.buttonClose);
        imageView13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exercise is paused while the close dialog is open; closing the dialog
                // without leaving does not resume it.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageView12 = findViewById(R.id.buttonShare);
        imageView12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });


        // COUNTDOWN
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar runs in the opposite direction as the progress value falls from 100
        // toward 0.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees (upside-down)

        textView = findViewById(R.id.timer);

        // Created before the timer starts and before any click can happen, because every voice cue
        // calls initQueue on this instance.
        this.ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new CountDownTimer instance
        final long totalDuration = duration * 1000; // Total duration in milliseconds
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer if it's paused or canceled
                } else {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the ProgressBar progress
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress based on the remaining time
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Update the remaining time
                }
            }

            public void onFinish() {
                // A timer that reaches zero after a pause or skip does nothing, so navigation
                // happens only for an uninterrupted run.
                if (isPaused || isCanceled) return;
                // Handle the countdown finish event
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again and does not check
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and call this activity's finishAffinity and
     * startActivity; it builds and shows the dialog entirely in its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the exercise
            // stays paused until the continue control on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set first so the paused timer cannot finish and open Pause_7
                    // while the plan screen is starting.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the same task before opening
                    // the plan's main screen, so back does not return into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {

        // Set to 0 directly because the last tick may have left the bar at a small value above
        // zero.
        progressBar.setProgress(0); // Reset the progress to 0

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext()); // Play whistle sound
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            ttsManager.initQueue(voz + voz2);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner ad into the bottom view; the listener callbacks are empty, so nothing
     * depends on whether the ad loads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
        // Null checks guard lifecycle calls made when the banner field was never assigned.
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
        // Cancels the timer so it cannot tick views or start another screen after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
