/*
 * Runs one timed exercise of a routine. onCreate loads the exercise texts and its gif asset, wires
 * the control icons, and starts a 40-second countdown that updates the number label and the
 * progress bar every 100 ms. Pause, info, share and close only raise isPaused, and the running
 * timer stops itself on its next tick; continue builds a fresh timer from timeRemaining. When the
 * countdown ends, or the right arrow is tapped, the screen is replaced by Pause_11, and the left
 * arrow leads to Pause_10. Leaving through the close dialog opens the class list and shows an
 * interstitial.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Current exercise's title, description, gif asset name and video id, plus the next exercise's
     * title. All are set once in onCreate and read later by the click handlers and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must not be zero.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Added to every banner and interstitial request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Both flags are shared by every timer this screen creates. While either is true, onTick
     * cancels its timer and onFinish returns at once. isCanceled is set only when the screen is
     * being left, and continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick, and the starting point for continue. It
     * stays 0 until the first tick, so resuming before any tick builds a 0 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently in use. Continue cancels and replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z50);
        ejercicioDesc = getResources().getString(R.string.Desc_z50);
        ejercicioGif = "z50.gif";
        ejercicioVideo = "ZCYXlIwMCVw";
        ejercicioNext = getResources().getString(R.string.z80);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole gif asset into memory and hands the bytes to the view. If the asset
            // cannot be opened, the IOException is swallowed and the screen runs without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView0 = findViewById(R.id.ejer10);
        imageView0.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. It only runs again when continue
                // is tapped after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "40";
        // The duration is fixed: parsing the constant gives 40, so the first countdown lasts
        // 40,000 ms.
        duration = Integer.parseInt(durationString);


        ImageView dialogInfo = findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM1NoEquip(MainActivity10.this);
            }
        });

        //instantiate bottom mBottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue always rebuilds the timer, even when no pause came first. Any old timer
                // is cancelled first, so only one timer ticks at a time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long millisInFuture = timeRemaining; // Use the remaining time when pausing
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 39,999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress = ms left / (duration * 10). With duration 40, 40,000 ms
                            // gives 100 and 20,000 ms gives 50, so the bar falls toward 0 as time
                            // runs out.
                            progressBar.setProgress((int) ((millisUntilFinished) / (duration * 10)));
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // 'voz' defaults to true, so speech is on unless the preference was stored as
                // false. ttsManager is created further down in onCreate, and onCreate runs before
                // any click can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    //TTSManager
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer sees it on its next tick, about
                // 100 ms later at most, cancels itself, and leaves timeRemaining at the last value
                // it wrote.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    //TTSManager
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        ImageView skipBackward = findViewById(R.id.left);
        skipBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the screen is left, so the running timer cancels
                // itself and never reaches onFinish. Without this it would later open Pause_11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Speaks the 'pausa' text followed by this exercise's own name. The forward
                    // arrow uses the next exercise's name instead.
                    String actualName = ejercicioName;
                    //TTSManager

                    ttsManager.initQueue(text + actualName);
                }
                // Going back leads to Pause_10, while skipping forward and finishing normally lead
                // to Pause_11.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView skipForward = findViewById(R.id.right);
        skipForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shutdown as the left arrow, but it announces the next exercise and opens
                // Pause_11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    //TTSManager
                    ttsManager.initQueue(text + nextName);
                }
                Intent intent0 = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent0);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView dialogClose = findViewById(R.id.buttonClose);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirm dialog and pauses the countdown. The dialog's continue button
                // only dismisses it, so the user must still tap continue on the screen to resume.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the info button, then hands a plain-text link to the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress drops.
        progressBar.setRotation(180);
        // textView and progressBar are looked up before the first timer starts, because its onTick
        // writes to both.
        textView = (TextView) findViewById(R.id.timer);
        //speaker
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and then widened to long: 40 * 1000 = 40,000 ms.
        final long millisInFuture1 = duration * 1000;
        // First timer, ticking every 100 ms. It follows the same flag checks as the resume timer
        // and ends in the same onCountdownFinish.
        countDownTimer = new CountDownTimer(millisInFuture1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) ((millisUntilFinished) / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //instantiate interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so a later show has an ad
        // to display. The first request is made right after this listener is set.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, this restarts the gif whenever the screen becomes visible again,
        // whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirm dialog as the close icon and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both countdowns. It resets the bar, plays the whistle if "pito" is on (default
     * true), announces the next exercise if "voz" is on, then replaces this screen with Pause_11
     * without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            //TTSManager
            String siguiente = ejercicioNext;
            ttsManager.initQueue(text + siguiente);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //banner ads
    private void setUpBottomBanner() {
        // Builds a banner request marked with the test device. The listener's callbacks are empty.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //banner ads
    @Override
    public void onResume() {
        super.onResume();
        // findViewById returns null when the layout lacks the view, so every banner lifecycle call
        // checks for null first.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //banner ads
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //banner ads
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, so no tick or onFinish runs after the screen is destroyed.
        // Earlier timers were already cancelled when they were replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //interstitial ads
    private void requestNewInterstitial() {
        AdRequest adRequestx = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestx);
    }

    //dialogo para cerrar avisando si está seguro de cerrar la serie de ejercicios
    private class DialogCerrarRutina {

        /**
         * Building this object creates and shows the dialog; the instance itself is never kept.
         * The dialog is cancelable, so back or a touch outside dismisses it, just as the close
         * icon and continue do.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the custom layout is visible.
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
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    // The interstitial is shown after the class list has been started.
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

}
