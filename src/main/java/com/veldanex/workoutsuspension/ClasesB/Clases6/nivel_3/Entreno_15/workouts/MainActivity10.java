/*
 * Runs one timed suspension-training exercise screen: it shows the exercise title and an animated
 * GIF from assets, then counts down 35 seconds in 100 ms ticks, updating a seconds label and a
 * progress bar. The isPaused and isCanceled flags are shared by every handler and by the timers:
 * the pause, info, share and close actions only set flags, and the running timer cancels itself on
 * its next tick. Resuming builds a new timer from the last saved timeRemaining. When time runs
 * out, or the user taps the left or right arrow, the screen optionally whistles or speaks, opens a
 * pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate, after the click listeners are attached; those listeners
     * can only fire once onCreate returns, so they see a non-null manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; once true, the active timer cancels itself on the next tick instead of
     * updating the display.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still running cannot call onCountdownFinish and open
     * a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last display tick; resume starts its new timer from this value,
     * not from the full duration.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno15 dialogInfoClases = new DialogInfoClases6Nivel3Entreno15(MainActivity10.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_22);

        //logo

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        //titulo

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //gif

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the view stays without
        // animation while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ejercicios

        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; every progress calculation below divides by duration * 10,
        // so it must not be zero.
        String timeString = "35";
        int time = Integer.parseInt(timeString);
        duration = time;

        //banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //continuar

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something set isPaused, so repeated taps cannot start extra
                // timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a fresh timer from the last saved timeRemaining, and the
                // earlier timer is cancelled just above. Clearing the flags must happen before
                // start.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            // Integer division truncates, so 34,950 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Converts remaining time to a 0–100 scale: with duration 35, 35,000 /
                            // 350 = 100 at the start and 17,500 / 350 = 50 halfway.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on unless the user turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);

                }

            }
        });

        //pause

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike left and right, this does not set isCanceled, so the same session can be
                // resumed with continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);

                }

                isPaused = true;

            }
        });

        //left, anterior

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer on its next tick and keep its onFinish from
                // opening Pause_11 after this screen has already moved to Pause_10.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String next1 = ejercicioName;

                    ttsManager.initQueue(pausa + next1);

                }

                Intent intent1 = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent1);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                MainActivity10.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        //right, siguiente

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag order as the left arrow, so the running timer cannot also trigger
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String next3 = ejercicioNext;

                    ttsManager.initQueue(pausa + next3);

                }

                Intent intent2 = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent2);
                MainActivity10.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        //close

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor; pausing makes the countdown stop
                // on its next tick while the user decides.
                new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //share

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sent as plain text through the system chooser, so any app that accepts text can
                // receive it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        //progressbar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        //textview

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long interval = 100;
        long intervalInMilliseconds = interval;
        // 35 seconds becomes 35,000 ms; each 100 ms tick updates the label, bar and timeRemaining.
        long countdownTime = duration * 1000; // Convert duration to milliseconds


        //timer

        countDownTimer = new CountDownTimer(countdownTime, intervalInMilliseconds) {
            public void onTick(long millisUntilFinished) {

                // Canceling from inside onTick is the only place a running timer stops when flags
                // change, so a pause takes effect within about one tick.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressValue = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // The flag check stops a timer that ran out while paused or canceled from
                // advancing to the next screen.
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, and onStop halts it;
        // neither changes the timer flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle if "pito" is on (default true), speaks the pause phrase plus the next exercise if
     * "voz" is on, then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String next3 = ejercicioNext;

            ttsManager.initQueue(pausa + next3);

        }

        Intent intent2 = new Intent(this, Pause_11.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows a confirm-exit dialog in its constructor. Closing or continuing only
     * dismisses it and leaves the workout paused, while exiting ends the task and opens the
     * routine's start screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //cerrar

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            //salir

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            //continuar

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //cerrar

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            // salir

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the session canceled before closing the activities, so no timer
                    // callback can start another screen.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this activity and every one below it in the task, so the routine
                    // screen started next is not stacked on old workout screens.
                    finishAffinity();

                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, Clase6Nivel3Entreno15.class);
                    startActivity(intent);

                }
            });

            // continuar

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
     * Loads one banner request flagged for the configured test device; the listener callbacks are
     * empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Canceling here stops ticks from touching views of a destroyed activity or opening a
        // pause screen afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
