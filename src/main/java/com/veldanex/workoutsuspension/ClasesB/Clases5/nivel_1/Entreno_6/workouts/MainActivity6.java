/*
 * Runs one timed exercise step of a workout: it shows an animated GIF read from the app's assets,
 * counts down a fixed time with a progress bar and a seconds label, and then opens the following
 * pause screen. The isPaused and isCanceled flags are shared by every click handler and by both
 * timer instances, so setting either one makes the running timer cancel itself on its next tick.
 * The resume button then builds a new timer from timeRemaining. Voice prompts through TTSManager
 * and the finishing whistle play only when the "voz" and "pito" preferences are on, and both
 * default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * While true, the next onTick cancels the running timer and onFinish returns early, so the
     * step stays on screen until the resume button clears the flag and starts a fresh timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (previous, next, exit); like isPaused it stops ticks, and
     * it also keeps a late onFinish from opening Pause_7 after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished stored by a running tick, and resume counts down from it;
     * it stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Length of the step in seconds; it sets the first timer's length and scales the progress bar.
     */
    private int duration;

    /**
     * Set once in onCreate; ejercicioNext is the name spoken before moving on to the following
     * exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog sets isPaused, so the countdown cancels itself within one 100 ms
        // tick and only the resume button continues it.
        ImageView buttonInfoClases = (ImageView) (findViewById(R.id.buttonInfoClases));
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno6 (MainActivity6.this);

            }
        });

        // Name and description both read the same string resource; the GIF name is an asset file
        // and the video id is only forwarded to DetailActivityClases.
        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating; on an IOException the view gets no
        // bytes, while the countdown below still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the step and opens DetailActivityClases with the extras
        // "titulo", "desc", "gif" and "video".
        LinearLayout info = (LinearLayout) (findViewById(R.id.info));
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent (MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 35 seconds the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // The resume button is ignored unless the step is paused; it cancels any leftover timer
        // before replacing it, so two timers never drive the same views.
        ImageView pauseButton = (ImageView) (findViewById(R.id.continuar));
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long timeToCountDown = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor is duration * 10, so the remaining time maps onto
                            // 0..100: with duration 35 the divisor is 350, giving 100 at 35000 ms,
                            // 50 at 17500 ms and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // The flags are checked on each tick instead of being cancelled from
                            // the click handlers, so a paused timer stops within one 100 ms
                            // interval.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Without this guard, a timer that finishes after a pause or a navigation
                        // would still advance to Pause_7.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but click handlers run only after
                // onCreate returns, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        // Pausing only stops the animation and sets the flag; the timer then stops itself and
        // timeRemaining keeps its last stored value for resume.
        ImageView pauseB1 = (ImageView) (findViewById(R.id.pausa));
        pauseB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        // Both flags are set so the running timer cannot reach onCountdownFinish; the screen then
        // opens Pause_6 with no transition animation and finishes itself.
        ImageView prevButton = (ImageView) (findViewById(R.id.left));
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }

                Intent i = new Intent( MainActivity6.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The next button leads to Pause_7 and announces ejercicioNext, the same path as a natural
        // finish in onCountdownFinish.
        ImageView nextButton = (ImageView) (findViewById(R.id.right));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                Intent i = new Intent( MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Closing shows the exit dialog and pauses the step; choosing continue in that dialog only
        // dismisses it, so the resume button is still needed.
        ImageView buttonClose = (ImageView) (findViewById(R.id.buttonClose));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina (MainActivity6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the step, then offers a plain-text store link through the system chooser.
        ImageView buttonShare = (ImageView) (findViewById(R.id.buttonShare));
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String URL_APP = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, URL_APP);
                startActivity (Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // The rotation flips the bar, so it empties toward the opposite side as the progress value
        // falls from 100 to 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up here, before the first timer starts, because onCountdownFinish and the
        // click handlers queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms.
        long timeToCountDown = 1000*duration; //milliseconds

        // The tick and finish logic repeats the timer built by the resume button, so a change to
        // one must be made in both.
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * The animation restarts whenever the activity becomes visible, even while isPaused is set;
     * the countdown is not touched here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the exit dialog and pauses the step, as the close
     * button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina (MainActivity6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this class builds and shows a cancelable dialog with no title and a transparent
     * background; only the exit button leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView _close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button _exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button _continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            _close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set first so no pending finish can open Pause_7; finishAffinity closes
            // this activity and those below it with the same affinity, then Clase5Nivel1Entreno6
            // starts fresh.
            _exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent (getApplicationContext(), Clase5Nivel1Entreno6.class));

                }
            });

            _continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it clears the bar, plays the
     * whistle and voice prompt if enabled, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent i = new Intent( MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that names the test device; the listener's callbacks
     * do nothing.
     */
    private void setUpBottomBanner(){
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

    /**
     * The banner is resumed and paused along with the activity lifecycle.
     */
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

    /**
     * Cancelling here keeps a pending tick or finish from touching views or starting Pause_7 after
     * the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
