/*
 * Runs one timed exercise of a suspension-training workout: it shows the exercise title and an
 * animated GIF from assets, counts down 45 seconds, and mirrors the remaining time in a text view
 * and a progress bar. The flags isPaused and isCanceled are shared by the buttons and the timer,
 * and a running timer cancels itself on its next tick once either flag is set. The field
 * timeRemaining records the last tick so the continue button can rebuild the timer from that
 * point. When the countdown ends, or the right arrow is tapped, the screen moves to Pause_5; the
 * left arrow moves to Pause_4. Spoken cues and the whistle depend on the "voz" and "pito"
 * preferences, which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button that pauses the exercise only sets flags and stops the GIF; the timer object stays
 * alive until its own next tick notices the flag.
 */
public class MainActivity4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when building the banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every interrupting action (pause, info, close, back, share, arrows) and cleared only
     * by the continue button, which is the only way to restart a stopped countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows or the exit dialog) so that neither onTick nor onFinish
     * acts after the screen has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick; zero until the first tick stores a value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown, which stays stopped after the
                // dialog closes until continuar is tapped.
                new DialogInfoClases6Nivel3Entreno5(MainActivity4.this);
            }

        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes are read whole from assets and handed to the view; if the asset can't be
        // read, the catch ignores it and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These local copies fix the values that the info click listener puts into the intent for
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView4 = findViewById(R.id.ejer4);
        imageView4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the timer; when the user returns, onStart
                // restarts only the GIF, and the countdown waits for continuar.
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds (45); the local copy is also what both timer instances
        // capture for their progress arithmetic.
        int duration = Integer.parseInt("45");
        this.duration = duration;

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Load bottom-banner
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the exercise is running are ignored, so a second timer is never
                // started on top of a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer
                long timeRemainingMillis = timeRemaining;
                // The old timer is cancelled before it is replaced, in case it has not yet reached
                // a tick that would cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down from the last stored remaining time, ticking every 100
                // ms like the first timer. Example: pausing at 30,000 ms left resumes a 30 s
                // countdown showing 30.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        // Check if the timer should continue
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }

                        // Update the UI with the remaining time
                        textView.setText(String.valueOf(timeRemaining / 1000));

                        // Update the progress bar
                        int progress = (int) (timeRemaining / (duration * 10));
                        progressBar.setProgress(progress);

                        // Store the remaining time
                        MainActivity4.this.timeRemaining = timeRemaining;
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled does not advance to the rest screen
                        // even if it reaches its end.
                        if (isPaused || isCanceled) return;
                        // Move on to the next rest screen
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue goes through the TTSManager created near the end of onCreate; no
                // click can arrive before that point.
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(audio);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // at most about 100 ms later, and timeRemaining keeps the value from that tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(audio);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finish() keeps any outstanding tick or finish callback
                // from updating views or starting a second transition.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(audio + name);
                }
                // Going back leads to the rest screen Pause_4; the zero transition override swaps
                // screens without animation.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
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
                    String audio = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(audio + next);
                }
                // Skipping forward goes to the same rest screen Pause_5 that the natural end of
                // the countdown uses.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = MainActivity4.this;
                // The exit dialog is shown and the countdown paused; choosing to stay leaves the
                // timer stopped until continuar is tapped.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // get the progress bar from the layout
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill from the opposite end, so it drains the
        // other way as the value falls.
        progressBar.setRotation(180f);

        // get the text view from the layout
        textView = findViewById(R.id.timer);

        // The speech engine is created here, after every listener is attached but before any user
        // tap can reach them.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the countdown timer with duration in milliseconds
        long countDownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long timeRemaining) {
                // Check if the timer should continue
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }

                // Update the UI with the remaining time
                textView.setText(String.valueOf(timeRemaining / 1000));

                // Update the progress bar
                int progress = (int) (timeRemaining / (duration * 10));
                progressBar.setProgress(progress);

                // Store the remaining time
                MainActivity4.this.timeRemaining = timeRemaining;
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: only an uninterrupted run moves on to the
                // rest screen.
                if (isPaused || isCanceled) return;
                // Move on to the next rest screen
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    } // onCreate()

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF is restarted here; the countdown follows isPaused, not the activity
        // lifecycle.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the exercise while it is
        // shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless confirmation dialog as soon as it is constructed; the object
     * itself is not kept by the callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes the dialog the same way the close and continue buttons
            // do, leaving the exercise paused.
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
                    // Leaving the workout marks the timer cancelled, closes every activity in this
                    // task with finishAffinity, and starts the workout overview
                    // Clase6Nivel3Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } // DialogCerrarRutina()
    } // class DialogCerrarRutina

    /**
     * Runs only from an uninterrupted timer finish: it empties the bar, since the last tick may
     * not reach zero, plays the whistle and announces the next exercise if enabled, then replaces
     * this screen with Pause_5 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(next + name);
        }
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    } // onCountdownFinish()

    // Load the bottom banner ad
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    } // setUpBottomBanner()

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity so it follows the screen's
        // visibility.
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
        // Cancelling here keeps a live timer from ticking into views of a destroyed activity; the
        // banner is then destroyed to release it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
