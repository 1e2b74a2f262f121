/*
 * Runs a 65-second countdown rest screen before the next exercise, showing that exercise's
 * animated GIF, name and a progress bar. The countdown, the pause, continue and close buttons, and
 * the info and share buttons all share two flags, isPaused and isCanceled. The running timer
 * checks them on each tick and at finish. Pausing stops the timer at its next tick and keeps the
 * milliseconds left in timeRemaining; continuing builds a new timer from that value. When a timer
 * finishes without being paused or canceled, the screen whistles, speaks the next exercise name
 * and opens MainActivity6. Arrows and the exit dialog leave early, and banner and interstitial ads
 * are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Sent to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set once in onCreate; it sets the first timer's length and scales
     * the progress bar in both timers.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    /**
     * Name of the previous exercise, spoken only when the left arrow is tapped.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every control that interrupts the rest; a running timer cancels itself on its next
     * tick while this is true, and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, through either arrow or the dialog's exit button, so that
     * a pending tick or finish cannot also start the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // info

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info button only pauses: it stops the GIF and sets isPaused, so the timer halts at
        // its next tick, and then hands this activity to DialogInfoClases7Nivel1.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // pause
                gifImageView.stopAnimation();
                isPaused = true;

                // clicked

                DialogInfoClases7Nivel1 dialogInfoClases7Nivel1 = new DialogInfoClases7Nivel1(Pause_6.this);
            }
        });

        // Texts for the previous and the current exercise, plus the asset and video keys passed on
        // to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; an IOException is
        // ignored, so the countdown still runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView iconito = findViewById(R.id.ejer6);
        iconito.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        iconito.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases_07 = findViewById(R.id.image);
        clases_07.setImageResource(R.drawable.clases_07);

        // informacion sobre el ejercicio

        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses this one first, so the rest does not run out while the
        // user is away; continue must be tapped on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pause
                gifImageView.stopAnimation();
                isPaused = true;

                // clicked

                Intent intent1 = new Intent(Pause_6.this, DetailActivityClases.class);
                intent1.putExtra("titulo", titu);
                intent1.putExtra("desc", des);
                intent1.putExtra("gif", g);
                intent1.putExtra("video", v);
                startActivity(intent1);
            }
        });

        // banner

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // texto de pausa

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 65 seconds; the parse of its own string form yields the same int.
        duration = Integer.parseInt(String.valueOf(65));

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar visibly shrinks as progress falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // text to speech

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // contador

        long millisInFuture1 = duration * 1000;

        // Ticks every 100 ms, so the text and bar refresh ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture1, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works through this check: the next tick after isPaused or isCanceled is
                // set cancels the timer, and timeRemaining keeps the last value written here.
                if (!isPaused && !isCanceled)
                {
                    // Use the milliseconds remaining instead of ticks
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // convert to seconds
                    // Milliseconds divided by duration times 10 give a count from 100 down to 0:
                    // at 32500 ms left, 32500 / 650 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Update the timeRemaining
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // Cancel the timer when paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or an exit must not move on to the next
                // exercise.
                if (isPaused || isCanceled) return;

                // play sound notification
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // speak title

                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // reset progress

                progressBar.setProgress(0);

                // go to next activity

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // boton de menu tipo dialogo

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // menu tipo dialogo
                new DialogCerrarRutina(Pause_6.this);

                // stop gif when clicked the dialog button
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton para compartir app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // stop gif when clicked the share button
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through the system chooser; the timer stays paused
                // until continue is tapped.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");       // texto y el enlace
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // button para continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping continue while the timer runs does nothing, which prevents a second
                // timer running alongside the first.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak2);
                }

                // start

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, for example 41300 ms after a pause with 41
                // showing.
                long millisInFuture1 = timeRemaining;

                // Cancels any old timer so only the new one can update the views or start the next
                // exercise.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down only the time
                // that was left.
                countDownTimer = new CountDownTimer(millisInFuture1, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled)
                        {
                            // Use the milliseconds remaining instead of ticks
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // convert to seconds
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            // Update the timeRemaining
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            // Cancel the timer when paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // speak title

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        // reset progress

                        progressBar.setProgress(0);

                        // go to next activity

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // boton de pausa

        ImageView pausa = findViewById(R.id.pausa);
        // Sets isPaused without cancelling the timer directly; the timer's next tick does the
        // cancel, and "pause" is spoken if voice is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // pause

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak2);
                }
            }
        });

        // para ir al ejercicio anterior, boton back arriba

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // ejercicio back

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                // go to activity

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // para ir al ejercicio siguiente, boton forward arriba

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity6, speaking its
        // exercise name.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // ejercicio forward

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // go to activity

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so later shows have one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF each time the screen becomes visible; isPaused is left as it was.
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
     * Back does not leave the screen; it shows the exit dialog and pauses, the same as the close
     * button.
     */
    @Override
    public void onBackPressed() {

        // menu tipo dialogo
        new DialogCerrarRutina(this);

        // stop gif when the dialog is shown
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
        // listener callbacks are empty.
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
     * The banner is paused and resumed with the activity; the null checks cover a lifecycle call
     * arriving before the banner is found.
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
     * Cancels the current timer so it cannot tick or finish after the activity is gone, and
     * releases the banner.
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

    /**
     * Builds the same test-device request as the banner and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // dialogo personalizado

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog without a title bar on a transparent background;
         * tapping outside or pressing Back dismisses it.
         */
        private DialogCerrarRutina(final Context c) {

            final Dialog myDialog = new Dialog(c);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = myDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = myDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            // Exit clears this task's stack, opens the plan screen Clase7ActivityNivel_1, shows
            // the interstitial, and marks the rest as canceled.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Continue only dismisses the dialog; the timer stays paused until the screen's own
            // continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            myDialog.show();
        }
    }
}
