/*
 * Runs one timed exercise screen of a suspension-workout sequence. It shows the exercise title, a
 * looping GIF and an equipment icon, counts down 35 seconds with a text timer and a progress bar,
 * and then opens the next pause screen. A CountDownTimer drives the display, and the shared flags
 * isPaused and isCanceled let any button handler stop it at its next tick. Resuming starts a fresh
 * timer from the saved timeRemaining. Voice prompts and a whistle depend on the "voz" and "pito"
 * preferences, and a close dialog can leave to the workout overview and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, so it exists before any click handler or
     * timer callback can queue speech.
     */
    private TTSManager ttsManager = null;
    //Instance variables
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the exercise in seconds; it sets the starting timer value and the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back; a running timer cancels itself on the next tick
     * that sees it true, freezing timeRemaining.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still ticking cancels and a late onFinish
     * does not open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Filled once in onCreate from string resources, then read by the title, the detail screen
     * extras and the spoken prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";


    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoExe = (ImageView) findViewById(R.id.buttonInfoClases);

        infoExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog counts as a pause: the timer halts on its next tick and
                // restarts only when the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno15(MainActivity13.this);

            }
        });

        // ejercicioNext names the exercise that follows and is spoken before moving to Pause_14.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView iv = (ImageView) findViewById(R.id.image);

        iv.setImageResource(R.drawable.clases_06);

        final TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //GIF
        GifImageView gifImageView_start = findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is swallowed and the screen works without
        // the animation.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView_start.setBytes(bytes);
            gifImageView_start.startAnimation();

        } catch (IOException e) {

        }

        // Final locals copy the field values as they are now, so the detail-screen listener below
        // captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView material = (ImageView) findViewById(R.id.ejer13);
        material.setImageResource( R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the info button, this pauses the countdown; coming back from the detail
                // screen does not resume it by itself.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Same view as the one the GIF bytes were loaded into; this field is the one the other
        // handlers and lifecycle methods use.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);

        // Yields 35, so the countdown starts at 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so a second concurrent timer cannot be
                // started.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before replacing the reference, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the frozen remaining time, repeating the same update and
                // finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining milliseconds to progress: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips navigation if the screen was paused or left while the last
                        // interval ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // A missing "voz" preference counts as on, so prompts are spoken by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stops the animation and sets the flag; the timer stops itself on its next
                // tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the still-running timer cancels and cannot
                // also fire onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the current exercise name, since this button returns to the pause
                    // screen that precedes it.
                    ttsManager.initQueue(pausa + next);
                }
                // Zero transition animations and finish() replace this screen instead of stacking
                // it.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces the following exercise, matching the prompt given when the
                    // countdown ends on its own.
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Same destination as a natural finish, so skipping forward and timing out lead to
                // the same pause screen.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the exercise is paused while it is
                // open.
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its fill runs in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Widened to long before multiplying: 35 * 1000 = 35000 ms.
        long durationInMillis = (long) duration * 1000;

        // Initial countdown, started at once; it ticks every 100 ms and stores each remaining
        // value for a later resume.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 34999 ms displays as 34.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a fresh ad each time one is closed, so a later show has new content.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        // Preloads the interstitial so it can be shown when the user leaves through the close
        // dialog.
        requestNewInterstitial();

    }


    /**
     * Animation follows visibility: started when the screen becomes visible, stopped in onStop
     * when it is hidden.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Super is not called, so Back opens the close dialog and pauses instead of leaving directly.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity13.this);


        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it plays the whistle, speaks
     * the next exercise, and replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {

        // Clears the bar, since the last tick can leave a small non-zero value before the timer
        // ends.
        progressBar.setProgress(0);

        // The whistle is on unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Confirmation dialog built and shown entirely in its constructor; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the continue
            // button; the exercise stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCancelImageBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mCancelImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // Leaves the exercise: opens the workout overview, shows the interstitial, stops the
            // timer through isCanceled, and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown resumes only after the continue button on
            // the main screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner once; its listener callbacks take no action.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });
    }

    public void onResume() {

        super.onResume();

        // Forwards lifecycle changes to the banner; the null checks guard calls made before the
        // banner view is looked up.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer so no tick or finish callback updates views or starts a screen after
     * destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device as the banner and starts loading; it is called
     * once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
