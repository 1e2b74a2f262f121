/*
 * Drives a single timed exercise screen within a workout sequence. It titles the screen, plays the
 * exercise GIF from assets, and counts down 35 seconds on a progress bar and seconds label before
 * moving to the following pause screen. Each tick checks the shared isPaused and isCanceled flags
 * and cancels its own timer when either is set; continuing creates a fresh timer from
 * timeRemaining, the last value an unpaused tick stored. A finished count or the right button
 * replaces this screen with Pause_6, and the left button replaces it with Pause_5. Spoken prompts
 * and the whistle follow the "voz" and "pito" preferences, and an exit dialog can return to
 * Clase4Nivel1Entreno2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Assigned once in onCreate. The name is the screen title, a detail-screen extra and the tail
     * of the left-button prompt; ejercicioNext is the tail of the prompt spoken before Pause_6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Given to the ad request builder as a test device ID inside setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Length of the exercise in seconds; it fixes the first timer's length and scales the progress
     * value in every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked by each tick and by onFinish, raised by each control that interrupts or leaves the
     * exercise, and lowered only by continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit so that a still-running timer cannot finish and
     * open Pause_6; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * millisUntilFinished from the latest unpaused tick; continue starts the new timer from it, so
     * as much as one 100 ms step can be counted again.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotating the device does not recreate the activity and restart the
        // count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog pauses the workout: the GIF halts immediately, and the timer
                // cancels itself when its next tick finds isPaused set.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno2(MainActivity5.this);


            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {


            // Loads the entire GIF asset into a byte array; an IOException is swallowed, leaving
            // the image blank while the countdown carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies for the detail listener, holding the values assigned above.
        final String titulov = ejercicioName;
        final String descv = ejercicioDesc;
        final String gifv = ejercicioGif;
        final String videov = ejercicioVideo;

        ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer5);
        ejercicio5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout opcionInfo = (LinearLayout) findViewById(R.id.info);
        opcionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen pauses this one. Coming back, onStart restarts the GIF, but
                // the countdown waits for continue.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulov);
                intent.putExtra("desc", descv);
                intent.putExtra("gif", gifv);
                intent.putExtra("video", videov);

                startActivity(intent);
            }
        });

        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        // Layout slots ejer11 through ejer15 are hidden on this screen.
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);


        // Source of the voz and pito switches; each read below defaults to true when the key is
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);

        // 35 seconds: the first timer covers 35000 ms and the progress divisor becomes 350.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps a second timer from starting while one is
                // running.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resuming starts a fresh timer from the last saved remaining time, not from the
                // full duration. If the timer has not ticked yet, timeRemaining is still 0, so the
                // new timer starts at zero and goes straight to onFinish, which moves on to
                // Pause_6.
                long startTime = timeRemaining; // Start from the remaining time

                if (countDownTimer != null) {
                    // The earlier instance is canceled before being replaced, so it also stops
                    // updating the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) { // 100 is the step
                    public void onTick(long millisUntilFinished) {
                        // Check if the pause or cancel button is clicked
                        if (isPaused || isCanceled) {
                            // Cancellation happens inside the tick, so a pause or cancel takes
                            // effect within one 100 ms step.
                            cancel();
                        } else {
                            // Update the UI with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Dividing by duration × 10 yields a percentage of the full length:
                            // 35000 ms maps to 100, 7000 ms to 20, and below 350 ms to 0.
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // If a pause arrives right before the end, the screen stays put; continue
                        // later resumes from the tiny stored remainder.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // texttospeech
                if (sharedPref.getBoolean("voz", true)) {

                    // ttsManager is already assigned, since clicks are dispatched only after
                    // onCreate returns.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause just halts the GIF, speaks and raises the flag; the timer spots isPaused
                // on its next tick and cancels, keeping timeRemaining at its last value.
                gifImageView.stopAnimation();

                // Text to speech
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

                isPaused = true;

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags lets the running timer cancel itself on its next tick.
                // Without this, it could still reach onCountdownFinish and start Pause_6 after
                // this activity has already moved to Pause_5.
                isCanceled = true;

                // texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    // The left prompt joins the pausa string with this exercise's name, with
                    // nothing in between.
                    String text = getResources().getString(R.string.pausa);
                    String exe = ejercicioName;
                    ttsManager.initQueue(text + exe);
                }

                // Going left leads to Pause_5; going right, or letting the timer finish, leads to
                // Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);

                // Zero for both animations makes the screen change without a transition.
                overridePendingTransition(0, 0);
                // Finishing drops this exercise from the back stack, after which onDestroy cancels
                // the timer.
                finish();


            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Right abandons the remaining time: both flags halt the timer, the next exercise
                // is announced, and Pause_6 takes this screen's place.
                isPaused = true;
                isCanceled = true;

                // texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the exit dialog and pauses; any way out of the dialog except its exit
                // button leaves the workout paused.
                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sharing pauses the workout, then offers a plain-text link via the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the fill mirrored as the value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners but before the first timer starts, because the click
        // handlers and onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000; // Convert duration to milliseconds

        // The first timer covers the full 35000 ms in 100 ms steps and shares the flags and
        // timeRemaining with any timer continue builds.
        countDownTimer = new CountDownTimer(startTime, 100) { // 100 is the step
            public void onTick(long millisUntilFinished) {
                // Check if the pause or cancel button is clicked
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same scale as the resumed timer: 35000 ms maps to 100, 1750 ms to 5.
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Handle countdown finish here
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every return to the screen, so the GIF plays again even though isPaused is
        // still true and no timer is running.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Because super.onBackPressed is never called, back only shows the exit dialog and pauses.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Its constructor builds and shows the exit dialog, so instances are created purely for that
     * effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: back or an outside tap dismisses it the same way as the close icon,
            // leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the dialog closes; the timer restarts once continue is pressed on the
                    // screen.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Canceling the timer first stops it from firing onCountdownFinish. Otherwise
                    // it would launch Pause_6 after finishAffinity has cleared the task.
                    isCanceled = true;

                    // delete activity Rutina
                    dialog.dismiss();
                    // Finishes this activity and those beneath it in the task with the same
                    // affinity, then launches Clase4Nivel1Entreno2 as the new starting screen.
                    finishAffinity();
                    // and go back to main
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class);
                    startActivity(intent);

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
     * This runs when a timer completes without being paused or canceled. It resets the bar,
     * optionally plays the whistle and announces the next exercise, then replaces this activity
     * with Pause_6.
     */
    private void onCountdownFinish() {

        // Clears the bar immediately, because the last tick may have left a value above 0.
        progressBar.setProgress(0);

        // Whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // texttospeech
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }

        // Same hand-off as the right button, minus the flags, since the timer has already run out.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device; loading starts as soon as onCreate reaches
        // this call.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect on the screen.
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
        // Canceling here keeps a pending tick from updating views, or from reaching Pause_6, once
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
