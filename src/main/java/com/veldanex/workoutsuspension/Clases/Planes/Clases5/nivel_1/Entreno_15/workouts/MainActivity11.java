/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down a fixed time while updating a number and a
 * progress bar, and finally hands off to a rest screen. The pause, continue, skip and close
 * controls all reach the running countdown through the shared isPaused and isCanceled flags, which
 * each timer checks on every tick and at finish. timeRemaining carries the last shown time so
 * continue can build a new timer from it. Voice prompts go through a TTSManager and depend on the
 * "voz" preference, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; the first timer's length and the progress scaling in both
     * timers are derived from it.
     */
    private int duration;
    /**
     * Set by every control that halts the exercise; a running timer cancels itself at its next
     * tick when this is true, so the flag, not a direct cancel, is what stops counting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for another activity; checked together with isPaused, and
     * cleared again only by continue.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;


    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise: the next tick sees isPaused and
                // cancels the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(MainActivity11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        ejercicioNext = getResources().getString(R.string.z78);

        ImageView iclaseNivel = findViewById(R.id.image);
        iclaseNivel.setImageResource(R.drawable.clases_05);

        TextView tclaseNivel = findViewById(R.id.titulo);
        tclaseNivel.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iamge11 = findViewById(R.id.ejer11);
        iamge11.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous click listener below can capture the exercise data it
        // passes to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise lasts 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView iContinuar = findViewById(R.id.continuar);
        iContinuar.setOnClickListener(v -> { // this will start the timer again from the remaining duration

            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            long millisInFuture = timeRemaining;
            // Cancelling any earlier timer first keeps two timers from ticking and writing
            // timeRemaining at the same time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    if (isPaused || isCanceled) {

                        cancel();
                    } else {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Scales time left to a 0 to 100 value: with duration 35 the divisor is
                        // 350, so 35000 ms gives 100, 17500 ms gives 50 and under 350 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    }
                }

                @Override
                public void onFinish() {
                    // A paused or departed screen must not move on to the rest screen, so
                    // finishing does nothing while either flag is set.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();


            // Voice prompts default to on when the "voz" preference has never been stored.
            if (sharedPref.getBoolean("voz", true)){

                String tts = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(tts);
            }

        });

        ImageView iPausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself at its next tick, leaving
        // timeRemaining at the last shown value for continue to resume from.
        iPausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)){

                String tts = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(tts);
            }

            isPaused = true;
        });

        ImageView iLeft = findViewById(R.id.left);
        iLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the timer stops at its next tick and its
                // finish cannot open a second rest screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String tts = getResources().getString(R.string.pausa);
                    String ttsEx = ejercicioName;
                    ttsManager.initQueue(tts+ttsEx);
                }


                // The left button leads to Pause_11 and announces this exercise's name, while the
                // right button and the natural finish go to Pause_12 and announce the next one;
                // the zero transition removes the switch animation and finish drops this screen.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView iRight = findViewById(R.id.right);
        iRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String tts = getResources().getString(R.string.pausa);
                    String ttsEx = ejercicioNext;
                    ttsManager.initQueue(tts+ttsEx);
                }


                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(v -> {
            // The dialog builds and shows itself in its constructor, so the reference is not used
            // afterwards; the exercise stays paused while it is open.
            DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
            gifImageView.stopAnimation();
            isPaused = true;

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Shares the store listing as plain text through the system chooser, pausing the
            // exercise first.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            share.putExtra(Intent.EXTRA_TEXT, link);

            startActivity(Intent.createChooser(share, "Share with"));
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains in the reverse direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The speech manager is created here, before any control that queues speech can be
        // pressed, since click listeners only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // The interstitial is shown only from the close dialog's exit button; closing it requests
        // another, so a fresh one is loading for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, pairing with onStop, which halts
     * it; neither touches the countdown.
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
     * Back does not leave directly; it opens the close dialog and pauses the exercise, so leaving
     * needs the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer finishes with neither flag set; it empties the bar, plays the
     * whistle if "pito" is on (default true), announces the next exercise and replaces this screen
     * with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){

            String tts = getResources().getString(R.string.pausa);
            String ttsEx = ejercicioNext;
            ttsManager.initQueue(tts+ttsEx);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once with the device id added to the request; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner so it resumes and pauses together with the
     * screen.
     */
    public void onResume() {
        super.onResume();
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

    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks and finish from touching the views of a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds the same kind of request as the banner and loads it into the interstitial; called
     * once at creation and again after each close of the ad.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Confirmation dialog that is built and shown entirely inside its constructor, offering to
     * dismiss it or to exit the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it like the close icon; no
            // dismiss path clears isPaused, so the exercise stays paused until continue is
            // pressed.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens the routine's overview screen, shows the interstitial, marks the
                    // screen canceled so a pending finish cannot advance it, then closes this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class);
                    MainActivity11.this.startActivity(intent);
                    mInterstitialAd.show();

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
