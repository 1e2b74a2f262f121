/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * animation, counts down 40 seconds on a text label and a progress bar, and then moves on to a
 * pause screen. Two flags shared with every click handler control the countdown. isPaused and
 * isCanceled are checked on each tick, and a tick that sees either one cancels the timer.
 * timeRemaining keeps the last ticked value so that the continue button can restart the countdown
 * from there. Spoken cues and a whistle play only when the stored preferences allow them. Banner
 * and interstitial ads are loaded alongside the countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Passed to every ad request, for both the banner and the interstitial, as a test device.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that stops or leaves the exercise. The running timer only stops on its
     * next tick after this is set; no handler cancels it directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows, exit dialog). It makes a pending timer stop and
     * keeps onFinish from opening a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. It is the starting value for the timer that the continue
     * button builds.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView ButtonInfo = findViewById(R.id.buttonInfoClases);

        // Stops the animation and pauses the countdown while the info dialog is open. Only the
        // continue button restarts the countdown.
        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(MainActivity13.this);
            }
        });


        // All exercise data is fixed here. ejercicioNext is spoken when leaving through the right
        // arrow or when the time runs out.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageget = findViewById(R.id.image);
        imageget.setImageResource(R.drawable.clases_05);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // The GIF is read from assets as raw bytes. If the file cannot be read, the exception is
        // ignored and the view stays empty.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // The click listener below sends these copies of the exercise data to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img13 = findViewById(R.id.ejer13);
        img13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. onStart restarts the animation on
        // return, but the timer stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });





        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A 40-second duration. It sets the timer length (40 × 1000 = 40000 ms) and the progress
        // divisor (40 × 10 = 400).
        duration = Integer.parseInt("40");


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView ButtonContinuar = findViewById(R.id.continuar);
        ButtonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing unless the exercise is paused, so repeated taps cannot start
                // parallel timers.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before a new one is built from timeRemaining. The
                // new timer ticks every 100 ms like the first one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crea un nuevo CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancela el CountDownTimer si está pausado o cancelado
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Actualiza el valor de la ProgressBar
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // Progress is the share of time left on a 0–100 scale. For example, 20000
                        // ms / 400 = 50, and at the start 40000 / 400 = 100.
                        progressBar.setProgress(progress);

                        // Actualiza el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not move the user on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The spoken cue is on by default when the "voz" preference has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(originalText);
                }
            }
        });

        // Pausing only stops the animation, speaks the cue and raises the flag. The countdown
        // stops on its next tick and leaves timeRemaining at that value.
        ImageView ButtonPausa = findViewById(R.id.pausa);
        ButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(originalText);
                }

                isPaused = true;
            }
        });

        ImageView ButtonAtras = findViewById(R.id.left);
        ButtonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels itself on its next
                // tick and never runs onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;

                    ttsManager.initQueue(originalText + exerciseName);
                }
                // Goes back to the previous pause screen with no transition animation. finish()
                // removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to the same pause screen that the end of the countdown opens. It announces
        // the next exercise in the same way.
        ImageView ButtonNext = findViewById(R.id.right);
        ButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioNext;

                    ttsManager.initQueue(originalText + exerciseName);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close button behaves like the back button: it shows the exit dialog and pauses the
        // countdown.
        ImageView ButtonCerrar = findViewById(R.id.buttonClose);
        ButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing also pauses the countdown. The user has to press continue after returning.
        ImageView ButtonShare = findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run from the opposite end as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are attached. Those listeners can
        // only fire after onCreate returns, and by then ttsManager is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calcula la duración en milisegundos
        long durationMillis = duration * 1000;

        // Crea un nuevo CountDownTimer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            // This first timer covers the full 40000 ms. Its tick and finish logic matches the one
            // the continue button builds.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancela el CountDownTimer si está pausado o cancelado
                    return;
                }
                // Whole seconds are shown by integer division, so 39500 ms shows as 39.
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Actualiza el valor de la ProgressBar
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Actualiza el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested so that the next exit can
        // show an ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first interstitial is loaded here, so it may be ready by the time the user exits
        // through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation. The countdown is unaffected, and it stays paused if a
        // handler set isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back does not leave the screen. It opens the exit dialog and pauses
     * the countdown instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Building this object shows the dialog at once; callers create it and do not keep a
         * reference. The X and continue buttons only dismiss the dialog, and the countdown stays
         * paused until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, touching outside it or pressing back dismisses it
            // the same way the X button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine opens the routine screen, shows the interstitial, and cancels
            // the countdown so that the timer cannot open a pause screen after this screen is
            // finished.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
     * Called only from onFinish when neither flag is set. It clears the bar, plays the whistle if
     * the "pito" preference allows it, announces the next exercise, and replaces this screen with
     * the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String originalText = getResources().getString(R.string.pausa);
            String exerciseName = ejercicioNext;

            ttsManager.initQueue(originalText + exerciseName);
        }
        // Opens the same pause screen as the right arrow, so running out of time and skipping lead
        // to the same place.
        Intent intent = new Intent(MainActivity13.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

        /**
         * Loads the bottom banner with a test-device request. The listener's callbacks are empty.
         */
        private void setUpBottomBanner() {

        String deviceId = MainActivity13.DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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


    /**
     * The banner is resumed and paused along with the activity. The null check covers a banner
     * that was never found.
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

    /**
     * Cancels the timer so it cannot tick or call onCountdownFinish after the activity is gone,
     * then releases the banner.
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
     * Builds a fresh request with the test device each time. It is used for the first load and
     * again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
