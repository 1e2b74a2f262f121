/*
 * Runs one timed exercise of a workout. It shows the exercise title, an animated GIF loaded from
 * assets, and a 35-second countdown with a progress bar, and it can speak cues through
 * text-to-speech. Every button handler and both countdown callbacks share two flags, isPaused and
 * isCanceled. Pausing only sets a flag, and the running timer cancels itself on its next tick;
 * resuming starts a new timer from timeRemaining. When the countdown ends or the skip button is
 * pressed, the activity opens Pause_2 and finishes, while leaving through the exit dialog returns
 * to the workout overview and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. The countdown starts from duration * 1000 ms, and the progress
     * formula divides by duration * 10.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken after the pause cue when this exercise ends or is
     * skipped.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the exercise, and only the resume button clears it.
     * Each tick checks it and cancels the timer when it is set, and onFinish then skips
     * navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the user is leaving through the left arrow, the skip button or the dialog's exit
     * button. Like isPaused, it blocks both the tick updates and onFinish, and resume clears it
     * again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused, and resume builds its new timer from
     * this value. It stays 0 until the first such tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Pauses before showing the info dialog. The countdown stops on its next tick
                    // and restarts only through the resume button.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases6Nivel2Entreno22(MainActivity1.this);
                }
            });

        ejercicioName = getResources().getString(R.string.z63);

        ejercicioDesc = getResources().getString(R.string.Desc_z63);

        ejercicioGif = "z63.gif";

        ejercicioVideo = "W-whbDygCLM";

        ejercicioNext = getResources().getString(R.string.z28);

        final ImageView imagen0 = findViewById(R.id.image);
        imagen0.setImageResource(R.drawable.clases_06);

        TextView textView0 = findViewById(R.id.titulo);
        textView0.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF from the app's assets into memory. If the asset cannot be
            // opened, the exception is swallowed and the view stays without animation, but the
            // countdown still runs.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClick = findViewById(R.id.info);
        infoClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The default preferences hold the flags voz (spoken cues) and pito (end whistle), and
        // every read uses true as the default when a flag is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String res = "35";

        // A constant string, so the exercise always lasts 35 seconds.
        duration = Integer.parseInt(res);

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignores presses while the exercise is running, so a second timer is not started
                // over the live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                    // Cancelling any earlier timer here keeps the new one as the only timer
                    // writing to the views and timeRemaining.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(remaining, 100) {

                        // Same tick logic as the initial timer created at the end of onCreate.
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                // Si el temporizador está pausado o cancelado, detenerlo
                                cancel();
                            }
                        }

                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn1);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only raises the flag. On its next tick the timer cancels itself without
                // updating timeRemaining, so that field keeps the last running value.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Unlike the close button, this also sets isCanceled, so even if the user picks
                // continue, nothing advances until resume clears both flags.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Skips the rest of this exercise. The flags stop the timer, so onCountdownFinish
                // cannot also fire, and the same voice cue as a normal finish is queued without
                // the whistle. Pause_2 then opens with no transition animation and this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioNext;
                    ttsManager.initQueue(ej + ejNext);
                }
                Intent I = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                finish();
                }
        });

        ImageView bClose = findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // This only pauses and leaves isCanceled false, unlike the left arrow.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. On return the
                // exercise stays paused until resume is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String p = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, p);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The listeners above use progressBar, textView and ttsManager, which are assigned only
        // from here on. That works because the listeners can only run after onCreate returns.
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it shrinks from the other end as the value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);

        // Inicia la cuenta regresiva
        long millisInFuture = duration * 1000;
        // duration * 1000 is computed in int arithmetic and only then widened to long; for 35 it
        // gives 35000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds left, truncated, so 34999 ms displays 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a share of the full duration: with duration 35 the divisor
                    // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador está pausado o cancelado, detenerlo
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or exiting exercise must not jump to the next screen when its timer
                // runs out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded now, and onAdClosed requests a fresh one after
        // each showing. It is shown only from the exit dialog's exit button.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() { requestNewInterstitial(); }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if the exercise is paused.
        // The countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button, and since super is never called, it never closes the
        // screen directly.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Reached only from a finish that was neither paused nor cancelled. It empties the bar,
        // plays the whistle and speaks the pause cue with the next exercise name when enabled,
        // then replaces this activity with Pause_2.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ej = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            ttsManager.initQueue(ej + ejNext);
        }

        Intent startActivity = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(startActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){

        // The banner request registers DEVICE_ID as a test device, the same as the interstitial
        // requests.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner may be null if this runs before onCreate has looked it up.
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
        // Stops the active countdown, whether the initial timer or one created by resume, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Called once from onCreate and again from onAdClosed, so a new ad loads after each one is
        // closed.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Creating an instance builds and shows the exit dialog at once, and the object is not kept
     * afterwards. As an inner class, its buttons can set the activity's flags and call finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context thisActivity) {

            final Dialog dialog;
            dialog = new Dialog(thisActivity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close and continue
            // buttons. In every one of these cases the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This goes back to the workout overview. isCanceled stops the countdown on
                    // its next tick, so it cannot finish after leaving. The dialog is then
                    // dismissed and this activity finishes.
                    Intent startActivity = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(startActivity);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Showing comes last, after every listener is wired, so no button is live without its
            // handler.
            dialog.show();

        }
    }

}
