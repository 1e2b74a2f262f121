/*
 * Runs one timed suspension-training exercise screen: it shows the exercise GIF from assets,
 * counts down 60 seconds with a shrinking progress bar and a seconds label, and then moves on to
 * the next pause screen. Pause, continue, info, share and close all talk to the running
 * CountDownTimer only through the shared isPaused, isCanceled and timeRemaining fields. A tick
 * that sees either flag set cancels its own timer. Continue then builds a fresh timer from the
 * last remembered time. Spoken cues through TTSManager and the whistle through SoundPool follow
 * the "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Navigation is fixed: the left arrow opens Pause_8, while the right arrow and the end of the
 * countdown both open Pause_9, and each finishes this screen.
 */
public class MainActivity8 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * True whenever the workout is stopped by pause, info, share, close or back; only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current, so continue and onDestroy can cancel it; a timer is
     * replaced only after the old one is cancelled.
     */
    private CountDownTimer countDownTimerPause;
    /**
     * Set when leaving the screen so a pending tick or finish cannot start another screen;
     * continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; it is the start value for the timer that
     * continue creates.
     */
    private long timeRemaining = 0;
    /**
     * Length of the exercise in seconds; it also scales the progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * The views used by the timer callbacks (progress bar, label, TTS) are assigned before the
     * first timer starts, so the first tick never finds them null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only pauses; the user resumes with continue.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel3(MainActivity8.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.trx_06);
        ejercicioDesc = this.getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";
        ejercicioNext = this.getResources().getString(R.string.trx_07);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        // Final copies of the exercise fields that the detail-screen click handler passes as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Sets isPaused before leaving for the detail screen, so the countdown stops at its next
        // tick and can be resumed from timeRemaining on return.
        info.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, so the first timer runs for 60000 ms.
        duration = Integer.parseInt("60");

        // The banner must be found before setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                // Acts only after a pause.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the flags change, so the new timer starts where the stopped one left
                // off; for example, a pause at 42350 ms resumes at 42 seconds.
                long remainingTime = timeRemaining;

                if (countDownTimerPause != null) {
                    countDownTimerPause.cancel();
                }
                countDownTimerPause = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 so the value runs from 100 down to 0: with 60
                            // s, 60000/600 gives 100 and 30000/600 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Continue does nothing while the countdown runs, so only one timer counts down.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ended during a pause or after leaving must not advance to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimerPause.start();
                // Announces the resume after the timer has started, so speech does not hold up the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only the flag is set here; the running timer notices it on its next 100 ms tick and
        // cancels itself, keeping timeRemaining.
        pausa.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        // Both flags are set first so the old timer stops rather than finishing and opening
        // Pause_9 as well.
        left.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = MainActivity8.this.getResources().getString(R.string.pausa);
                    final String nameEjer = ejercicioName;
                    ttsManager.initQueue(toSpeak + nameEjer);
                }
                // The zero transition and finish() swap screens in place, so the stack gains no
                // entry for this exercise.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips ahead: it announces the next exercise's name and opens Pause_9, the same target as
        // a finished countdown.
        right.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = MainActivity8.this.getResources().getString(R.string.pausa);
                    final String nameEjer = ejercicioNext;
                    ttsManager.initQueue(toSpeak + nameEjer);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses, so the countdown stands still while the user decides.
        buttonClose.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses before the share chooser opens, so time does not run out while another app is in
        // front.
        buttonShare.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 60 * 1000 = 60000.
        long milliseconds = duration*1000;

        // Ticks every 100 ms; stops itself once paused or canceled, keeping the remaining time for resuming
        CountDownTimer countDownTimerPleasant = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as the resumed timer: only a countdown that ran out undisturbed calls
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimerPleasant.start();
        // Recorded as the current timer so a later continue or onDestroy can cancel it.
        countDownTimerPause = countDownTimerPleasant;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the countdown still waits for
        // continue if it was paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the same close dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is enough;
     * the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close icon; in both cases the
            // workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Exit: isCanceled blocks any pending timer callback before the activity stack is
            // cleared.
            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activities first, then opens the level's class list as
                    // the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            // Only dismisses; the countdown stays paused until the continue button is pressed.
            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from an undisturbed timer's onFinish; it empties the bar, plays the cues and
     * moves on to Pause_9.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on; a missing key counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announces the pause followed by the next exercise's name, which is ejercicioNext, not
        // the current one.
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = MainActivity8.this.getResources().getString(R.string.pausa);
            final String nameEjer = ejercicioNext;
            ttsManager.initQueue(toSpeak + nameEjer);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder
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
        // Null checks keep these lifecycle calls from failing if the banner was not found.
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
        // Cancels whichever timer is current, so no further ticks touch the views or start a
        // screen after destruction.
        if (countDownTimerPause != null) {
            countDownTimerPause.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
