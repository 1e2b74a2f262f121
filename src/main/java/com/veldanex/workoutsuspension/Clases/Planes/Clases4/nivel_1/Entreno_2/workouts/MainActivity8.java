/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF read from the app
 * assets, counts down 35 seconds with a progress bar and a seconds label, then moves on to Pause_9
 * with an optional whistle and spoken cue. Every button handler and both timer callbacks share the
 * flags isPaused and isCanceled. Handlers only set these flags, and the running timer cancels
 * itself on its next tick. The continue button builds a fresh timer from timeRemaining, which is
 * saved on each tick, while the left, right and exit-dialog buttons leave the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity whose countdown state lives in the fields below.
 */
public class MainActivity8 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate. The name and next name feed the spoken cues, and the
     * name, description, GIF asset file and video id are passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    // Duration of the countdown in seconds
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by every button that interrupts the exercise. The running timer sees it on its next tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false; // Boolean to track pause state
    private CountDownTimer timer;
    /**
     * Set when leaving through the left, right or exit-dialog buttons, so a tick or finish
     * arriving late does nothing. The continue button resets it.
     */
    private boolean isCanceled = false; // Boolean to track if the countdown is canceled
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 if no such tick
     * happened, and a resumed timer then starts with 0 ms.
     */
    private long timeRemaining = 0; // Variable to store the remaining time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown, which resumes only through the continue button.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final locals capture the values as they are now for the click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the ejer11 to ejer15 views of the shared layout on this screen.
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration of this exercise in seconds
        int selectedDurationInSeconds = Integer.parseInt("35");
        // parseInt yields 35, so the first timer runs 35000 ms and the progress divisor used in
        // the ticks becomes duration * 10 = 350.
        duration = selectedDurationInSeconds;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the screen, which keeps a second timer from
                // starting while one is running.
                if (!isPaused) return;
                MainActivity8.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Update the boolean variable

                long millisInFuture = timeRemaining; // Time remaining from the previous countdown
                long countDownInterval = 100; // 100 milliseconds per tick

                // The old instance is cancelled before being replaced, so it stops ticking before
                // the new one takes over the views.
                if (timer != null) {
                    timer.cancel();
                }
                // Create a new CountDownTimer instance for resuming the countdown
                timer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time in seconds
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));

                            // Update the progress percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time when tick occurs
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown if paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // The spoken resume cue plays only when the "voz" preference is true or unset.
                // ttsManager is created near the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag. The timer cancels itself on its
                // next tick, which leaves timeRemaining at the last value shown.
                MainActivity8.this.gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Set the pause state to true
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick or finish that still fires does
                // no work and cannot start a second screen change.
                isPaused = true; // Set the pause state to true
                isCanceled = true; // Set the cancellation state to true
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String exname = ejercicioName;
                    ttsManager.initQueue(text + exname);
                }
                // Opens Pause_8 with no transition animation and closes this screen. The right
                // button does the same toward Pause_9, speaking the next exercise name instead of
                // this one.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Set the pause state to true
                isCanceled = true; // Set the cancellation state to true
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String exnext = ejercicioNext;
                    ttsManager.initQueue(text + exnext);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same as the back press: the dialog leaves the countdown paused, and
                // its close and continue buttons only dismiss it.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also pauses, so the countdown does not run out while the share sheet is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize the ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn upside down and mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must exist before any spoken cue, because the button handlers and onCountdownFinish all
        // call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long millisInFuture = duration * 1000; // Convert seconds to milliseconds
        // duration * 1000 is int arithmetic, giving 35000 for 35 seconds before it widens to long.
        long countDownInterval = 100; // 100 milliseconds per tick

        // Create a CountDownTimer instance
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time in seconds
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));

                    // Update the progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time when tick occurs
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown if paused or canceled
                    cancel();
                }
            }

            // Moves on only if nothing paused the screen or left it, so a paused timer that still
            // reaches its end does nothing.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, without checking isPaused, so the
        // animation can play while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Natural end of the countdown. It clears the bar, plays the whistle if "pito" is true or
        // unset, speaks the next exercise name if "voz" allows, then replaces this screen with
        // Pause_9.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String exnext = ejercicioNext;
            ttsManager.initQueue(text + exnext);
        }

        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device and loads the bottom banner.
        // The listener overrides do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner ad is resumed and paused along with the activity.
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
        // Cancels the timer so no tick touches the views, and no finish starts Pause_9, after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog that is shown as soon as it is constructed. Because it is
     * cancelable, back dismisses it without leaving, just like the close and continue buttons do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a pending finish cannot open Pause_9.
                    // finishAffinity then closes this activity and the ones below it with the same
                    // affinity, and Clase4Nivel1Entreno2 is started afresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
