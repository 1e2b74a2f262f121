/*
 * Runs a 35-second exercise screen with the exercise name, its GIF, a banner ad and an
 * interstitial ad. A CountDownTimer updates a seconds readout and a progress bar. Pause and the
 * other halting controls only set isPaused; the timer cancels itself on its next tick and keeps
 * the remainder in timeRemaining for continue to restart from. When time runs out, or the right
 * arrow is pressed, the pause prompt and the next exercise's name are spoken and Pause_2 opens.
 * The left arrow, close button and system back show an exit dialog; its exit button opens
 * Clase5Nivel1Entreno14 and shows the interstitial.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The handlers set isPaused and isCanceled, and both timers check them. onCountdownFinish is the
 * exit path that both timers' onFinish methods call.
 */
public class MainActivity1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, and the base of the progress divisor, so it must stay non-zero.
     */
    private int duration;
    private boolean isPaused = false;
    /**
     * Always the most recent timer; continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer timer;
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Reloaded after each close and shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    /**
     * Written only by ticks that pass the flag check; continue restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Marked as a test device in every ad request here, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the exercise after the pause; it is appended to the pause prompt in speech.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses before showing the info dialog, so the countdown cannot end while the dialog is
        // open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno14 dialog2 = new DialogInfoClases5Nivel1Entreno14(MainActivity1.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = this.getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory. If reading fails, the error is ignored and
        // the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous listener below can read them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Pauses and opens the detail screen. This activity stays underneath, so coming back
        // leaves it paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String durationString = "35";
        // Gives 35 seconds, so the first timer runs for 35 000 ms.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A press while the countdown is running is ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last remaining time saved by onTick. The
                // previous timer is canceled first, so only one timer updates the views.
                long timeRemainingNow = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemainingNow, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled timer cancels itself on the next tick. The flags
                        // have to be cleared before a new timer starts, or that timer would cancel
                        // at once.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor is duration*10, which is 350 here. 35 000 ms gives 100,
                            // 17 500 gives 50, and resuming keeps this full-length scale instead
                            // of restarting at 100.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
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
                timer.start();

                // The speech is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause1 = findViewById(R.id.pausa);
        // Only stops the GIF, optionally speaks and sets the flag; the timer stops itself on its
        // next tick.
        pause1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // The left arrow opens the exit dialog instead of moving to another screen. It also sets
        // isCanceled, which continue clears, so closing the dialog and then pressing continue
        // resumes normally.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        // Leaves early with the same speech and target as onCountdownFinish, but without the
        // whistle or the progress reset. Both flags are set so the running timer cannot navigate
        // again.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    // The prompt and the exercise name are joined with nothing between them.
                    ttsManager.initQueue(text + nextExercise);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonBack = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses, but unlike the left arrow it leaves isCanceled false.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store listing link as plain text through the system chooser, after
                // pausing.
                Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                intent2.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent2.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent2, "Share with"));
            }
        });

        // Assigned after the listeners that use them but before the timer starts; continue cannot
        // reach them earlier because isPaused starts false.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer so onCountdownFinish can queue speech.
        ttsManager.init(MainActivity1.this);

        final long firstRoundDuration = duration*1000;
        // Ticks every 100 ms. The readout uses integer division, so 34 999 ms shows 34.
        timer = new CountDownTimer(firstRoundDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressValue = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Nothing stops the timer directly when a flag is set; the next tick stops it
                    // here and leaves timeRemaining unchanged.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that runs out after a pause or exit must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        //anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Each close loads a fresh ad so the next show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial while the exercise runs.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the exit dialog and pauses; isCanceled stays false, as with the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once; callers do not keep the object. The close and
         * continue buttons only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton1 = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton2 = dialog.findViewById(R.id.buttonSalir);
            Button dialogButton3 = dialog.findViewById(R.id.buttonContinuar);

            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, shows the interstitial, sets isCanceled so the
                    // paused timer can never navigate, then dismisses the dialog and closes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called by both timers' onFinish after their flag checks. It empties the bar, whistles and
     * speaks according to the preferences, then replaces this screen with Pause_2 without a
     * transition. Plain finish closes only this activity.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        // Both sound preferences count as on when they were never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(text + nextExercise);
        }

        Intent intent2 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent2);

        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds one banner request with DEVICE_ID as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest
                .Builder()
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
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time, with the same test device, and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
