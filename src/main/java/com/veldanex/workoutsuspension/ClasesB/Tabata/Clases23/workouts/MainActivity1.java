/*
 * Runs one timed exercise of a workout session. It shows the exercise title, an animated GIF read
 * from the app assets, and a 20-second countdown with a number and a progress bar. The buttons and
 * the countdown timer share the isPaused, isCanceled and timeRemaining fields: buttons set the
 * flags, and each timer tick either updates the display or cancels the timer. When the countdown
 * ends, or the next button is pressed, the activity whistles or speaks according to preferences
 * and replaces itself with Pause_2. Closing asks for confirmation first, then returns to
 * Clase23Activity and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.workouts;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.DialogInfoClases23;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. The click listeners that use it are registered
     * earlier, but they can only run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Any control that halts the session sets this to true. The next timer tick then cancels the
     * timer, so the countdown stops within about one 100 ms interval.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the session is leaving this exercise. Both timers' onFinish check it, so a
     * cancelled countdown never opens the pause screen on its own.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied on every running tick. The continue button uses it to start a new
     * timer from where the old one stopped.
     */
    private long timeRemaining = 0;

    /**
     * Length of the exercise in seconds. It sets the initial timer length and is the scale for the
     * progress percentage, including after a resume.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info icon stops the GIF and pauses the countdown before it creates the info dialog
        // object.
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases23 dialogInfo = new DialogInfoClases23(MainActivity1.this);
            }
        });

        // The title, the description and the name spoken before the next exercise all come from
        // the same string resource.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        TextView tvejercicioName =  (TextView)findViewById(R.id.titulo);
        tvejercicioName.setText(ejercicioName);


        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored. The GIF view stays empty and the
        // timer still runs.
        try {
            byte[] bytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView eq1 = (ImageView) findViewById(R.id.ejer1);
        eq1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mainIntent = new Intent(MainActivity1.this, DetailActivityClases.class);

                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);

                MainActivity1.this.startActivity(mainIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parsed from a literal, so the exercise always lasts 20 seconds.
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused. This keeps a second timer from starting while one is
                // already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field. The progress formula below still reads the field
                // through MainActivity1.this, so a resumed bar keeps the full-length scale.
                // Example: 8000 ms left gives 8000 / 200 = 40.
                long duration = timeRemaining;

                // The old timer is cancelled before it is replaced, so only one timer updates the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (MainActivity1.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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

                // The "voz" preference defaults to true, so spoken prompts stay on unless the user
                // has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

            // Opens the close-confirmation dialog and stops the timer. If the dialog is dismissed,
            // the continue button clears isCanceled again when it resumes.
            ImageView previous = (ImageView) findViewById(R.id.left);
            previous.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new DialogCerrarRutina();
                    gifImageView.stopAnimation();
                    isPaused = true;
                    isCanceled = true;
                }
            });


        // Skips the rest of the exercise. Setting isCanceled means the running timer's next tick
        // cancels it and its onFinish cannot open Pause_2 a second time.
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }

                Intent mainIntent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(mainIntent);
                // A transition of 0, 0 switches to the pause screen with no animation. finish()
                // removes this exercise from the back stack.
                MainActivity1.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as the value falls from 100 toward 0 it drains from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds are converted to milliseconds: 20 * 1000 = 20000, with a tick every 100 ms.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (MainActivity1.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The countdown only moves on by itself if the user neither paused nor left during
                // its last interval.
                if (isPaused || isCanceled) return;
                MainActivity1.this.onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is loaded, so the next show() has a fresh
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial loads now, so it is ready when the user confirms closing.
        requestNewInterstitial();
    }



    /**
     * Restarts the GIF when the screen becomes visible again. onStop stops it while the screen is
     * hidden.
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
     * super is not called, so the back key never leaves directly. It pauses and lets the
     * confirmation dialog decide.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance is all it takes: the constructor builds and shows the dialog, and the
     * instance is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(){

            final Dialog dialog = new Dialog(MainActivity1.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The session stays
            // paused until the continue control is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirming opens the class screen, shows the interstitial and sets isCanceled so the
            // stopped timer cannot move on. It then finishes this activity.
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle if "pito" is on (default true) and speaks the pause prompt plus the next exercise
     * name. It then replaces this screen with Pause_2 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner is resumed and paused together with the activity. The null check covers these
     * callbacks running without an assigned banner view.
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
     * Cancelling the timer here stops any further ticks from writing to views of a destroyed
     * activity. The banner is then released.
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
     * Each request registers the same test device as the banner request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
