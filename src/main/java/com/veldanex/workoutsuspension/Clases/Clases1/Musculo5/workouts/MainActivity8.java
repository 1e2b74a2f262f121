/*
 * Drives one timed exercise step. It shows a title and an asset GIF, and runs a 40-second
 * countdown that refreshes a seconds label and a progress bar every 100 ms. Pause, info, detail,
 * share, close and Back set isPaused; the timer cancels itself on its next tick, and continuar
 * rebuilds it from timeRemaining. At zero, or on an arrow tap, optional speech ("voz") and whistle
 * ("pito") cues are queued, and the screen is swapped for Pause_9 (countdown end, right arrow) or
 * Pause_8 (left arrow). An interstitial ad is loaded at start, reloaded whenever it is closed, and
 * shown when the user exits the routine from the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * The GIF view is started and stopped by onCreate, onStart, onStop and most click handlers.
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, used for the start length (times 1000) and the progress divisor
     * (times 10).
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Read by every timer tick; only continuar sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set on every exit path so that late timer callbacks neither update views nor navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it remains 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Created in onCreate, loaded by requestNewInterstitial, and shown only from the exit button
     * of the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Sent with every banner and interstitial request through addTestDevice.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z41);
        ejercicioDesc = getResources().getString(R.string.Desc_z41);
        ejercicioGif = "z41.gif";
        ejercicioVideo = "dfI5p6mjDFo";
        ejercicioNext = getResources().getString(R.string.z42);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);

        // Set Title
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Set Gif

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset stream is held in a local variable while its bytes are copied into memory for
        // GifImageView.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies that the details click listener captures.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Set Tools
        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        // Open exercise details
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                // Pausing stops the countdown on its next tick while the details screen is on top.
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Preferences (voice, whistle)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Time
        String x = "40";
        // Trimming and parsing the literal gives 40 seconds.
        duration = Integer.parseInt(x.trim());

        // Open Dialog Button Info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Open Dialog Info
                new DialogInfoClasesM5NoEquip(MainActivity8.this);
            }
        });


        // Set up Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continue
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is running are ignored, so the timer is not rebuilt
                // from an old timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Timer
                long startTime = timeRemaining;
                long interval = 100;
                // Drops any earlier instance so only one timer updates the views, including when
                // no tick has run since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms maps to 100, 10000 ms
                            // to 25 and under 400 ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself once paused or left; timeRemaining keeps
                            // the value from the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Prevents navigation when the last tick coincided with a pause or an
                        // exit.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // start() is called after assignment, so countDownTimer already holds the running
                // instance.
                countDownTimer.start();

                // Set Voice Continue
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                // Set Voice Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The flag is set after the spoken cue; the timer halts within one 100 ms tick.
                isPaused = true;
            }
        });

        // Previous
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Set Voice Ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.pausa);
                    String y = ejercicioName;
                    // Joined without a separator before queuing for speech.
                    String z = x + y;
                    ttsManager.initQueue(z);
                }

                // Open Pause_8
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This screen is finished so Back from Pause_8 does not return to it.
                finish();
            }
        });


        // Next
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself on its next tick after
                // this screen hands over to Pause_9.
                isCanceled = true;

                // Set Voice Next Ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the following exercise, as onCountdownFinish does.
                    String x = getResources().getString(R.string.pausa);
                    String y = ejercicioNext;
                    String z = x + y;
                    ttsManager.initQueue(z);
                }

                // Open Pause_9
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This screen is finished so Back from Pause_9 does not return here.
                finish();
            }
        });


        // Close Training
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses; dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(MainActivity8.this);
                // Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Share
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Progressbar Seconds
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end while it decreases.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        long startTime = duration * 1000;
        // Ticks every 100 ms; the label shows whole seconds, so 39950 ms displays as 39.
        long interval = 100;

        countDownTimer = new CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The same percentage-style mapping as in continuar: remaining ms divided by
                    // 400.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Late finish after a pause or an exit does nothing.
                if (isPaused || isCanceled) return;
                // Close
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Set up interstitialAd
        // Load ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id must be set before the first loadAd call below.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Reloading on close keeps a fresh interstitial ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });


        // First load, started at creation so the ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF resumes on return to the screen, even though the countdown waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Open Dialog Cerrar Rutina
        new DialogCerrarRutina(MainActivity8.this);
        // Pause GIF
        gifImageView.stopAnimation();
        // Back opens the close dialog instead of leaving, the same way the close button does.
        isPaused = true;
    }

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing by Back or by tapping outside keeps the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open Clase1ActivityMusculo1
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    // show interstitialAd
                    mInterstitialAd.show();
                    // Stop timer
                    isCanceled = true;
                    // The dialog is dismissed before finish() so it is not left attached to a
                    // finishing activity.
                    dialog.dismiss();
                    finish();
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

    /**
     * Runs when the countdown reaches zero. It empties the bar, plays the whistle and announces
     * the next exercise, each only if its preference is on, then replaces this screen with
     * Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle only when "pito" is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Set Voice Next Ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String x = getResources().getString(R.string.pausa);
            String y = ejercicioNext;
            String z = x + y;
            ttsManager.initQueue(z);
        }

        // Open Pause_9
        startActivity(new Intent(this, Pause_9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Set up banner ad listener
    private void setUpBottomBanner() {
        // A single banner request, loaded once from onCreate.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    // AdMob
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers a missing view.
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
        // Cancelling here prevents any callback from reaching destroyed views or starting Pause_9.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // A new request is built for each load, both at start and after each close.
        AdRequest adRequestInt = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInt);
    }
}
