/*
 * Counts down a 45-second rest, showing whole seconds and a progress bar, then whistles, speaks
 * the next exercise's name and opens MainActivity13 (each cue only if its preference allows). The
 * timer is controlled through the isPaused and isCanceled fields. Pause-type actions set isPaused,
 * and the running timer cancels itself on its next tick, leaving timeRemaining at the last counted
 * value. The continue button builds a fresh timer from that value, while the left and right arrows
 * stop the timer for good and jump to MainActivity12 or MainActivity13. Ads are set up beside
 * this: a banner tied to the lifecycle and an interstitial shown when leaving through the exit
 * dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the tenth exercise: it counts down 45 seconds, then opens MainActivity13.
 * Left goes back to MainActivity12 and right skips ahead to MainActivity13.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Set up in onCreate; queues every voice cue this screen speaks.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is the previous exercise, spoken by the left arrow; ejercicioName titles the
     * screen and is spoken when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;

    //pausar timer variables
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by an arrow or the exit dialog; the continue button is the
     * only place that resets it.
     */
    private boolean isCanceled = false;
    /**
     * Millis left at the last unpaused tick, used as the length of the timer the continue button
     * creates.
     */
    private long timeRemaining = 0;
    /**
     * Points at the newest timer, since continue swaps in a new one; onDestroy cancels this one.
     */
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Rest length in seconds; the timer length (duration * 1000) and the progress divisor
     * (duration * 10) both come from it.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Added as a test device to every ad request built here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device does not recreate the screen and reset the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoEntreno = findViewById(R.id.buttonInfoClases);
        infoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and the countdown while the info dialog is open; the continue
                // button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(Pause_13.this);
            };
        });

        // These resources and the asset name pick the exercise this rest leads into; the GIF name
        // must exist in assets.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset as bytes, the form GifImageView takes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks the ejer13 step icon in colorRojo; SRC_IN keeps the icon's outline and replaces
        // its colour.
        ImageView ejercicios13 = findViewById(R.id.ejer13);
        ejercicios13.setImageResource(R.drawable.ic_ejercicios);
        ejercicios13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView currentImage = findViewById(R.id.image);
        currentImage.setImageResource(R.drawable.clases_05);

        // Final locals captured by the info listener; they keep the values set above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise's title, description, GIF name and video id as string extras,
                // and pauses the countdown while the detail screen is shown.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // setup banner ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        String Preparate = getResources().getString(R.string.preparate);
        textPausa.setText(Preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 45.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // With the bar turned 180 degrees, it drains toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Starts at 45000 ms with 100 ms ticks.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the countdown timer is paused or canceled
                if (isPaused || isCanceled) {
                    // Pauses take effect on the tick after the flag is set; timeRemaining keeps
                    // the value from the tick before.
                    cancel();
                } else {
                    // Whole seconds left, rounded down: 30999 ms shows "30".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis divided by 450 here: 45000 ms gives 100, 9000 ms gives 20
                    // and 0 ms gives 0.
                    int progress = (int) ((millisUntilFinished ) / (duration*10));
                    progressBar.setProgress(progress);

                    // Remember the remaining time so the timer can be resumed
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Stops a paused or abandoned countdown from opening the next exercise.
                if (isPaused || isCanceled) return;

                // The whistle and the spoken name are each on unless their preference has been
                // saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Sets the bar to 0, which the last tick may not have reached.
                progressBar.setProgress(0);

                // finishAffinity after starting the next screen clears this task's stack, so back
                // from MainActivity13 does not return to this rest screen.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown while it is up.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share chooser pauses the rest; the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no effect while the countdown runs, so two timers never run at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer before the field is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs for the remaining time while still scaling progress by the full duration,
                // so the bar resumes in place: 13500 ms left gives 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown timer is paused or canceled
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progress);

                            // Remember the remaining time so the timer can be resumed
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish as the first timer: optional whistle and name, empty bar,
                        // then MainActivity13 with the task stack cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and countdown and, when voice is enabled, speaks the pause
                // cue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags make the live timer cancel on its next tick and skip its onFinish, so
                // it cannot open MainActivity13 after the move back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, while the timer's own finish uses
                // finishAffinity.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The right arrow skips the rest of the countdown and goes straight to
                // MainActivity13.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Uses the application context; after each ad is closed, the listener requests another.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads an interstitial up front for the exit dialog's leave button.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the screen is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses the rest instead of closing the screen.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from within the constructor, so a bare new expression is
         * enough to show it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A clear window background lets the dialog layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the screen's continue button
                    // restarts it.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Ends every activity in the task, opens Clase5Nivel1Entreno1 and shows the
                    // interstitial; isCanceled keeps a pending timer from moving on to the next
                    // exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
     * Called once in onCreate and again each time an interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Loads the banner with the test-device request; both listener callbacks are empty.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner is paused along with the activity.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // The banner resumes when the activity comes back.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so it cannot fire into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
