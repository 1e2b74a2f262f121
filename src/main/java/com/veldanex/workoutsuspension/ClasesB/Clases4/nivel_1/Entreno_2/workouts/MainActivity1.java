/*
 * Runs one timed exercise of a workout: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds on a progress bar and a text view, then hands off to the Pause_2
 * screen. The fields isPaused and isCanceled are shared by every button handler and by both
 * countdown timers. Handlers set the flags, and the timer's next tick reads them and cancels
 * itself, leaving the last tick's value in timeRemaining for a later resume. Voice prompts go
 * through TTSManager and a whistle through SoundPool, each gated by a default-true preference.
 * Leaving the routine goes through a confirmation dialog that restarts the workout screen and
 * shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; all wiring happens in onCreate, and the lifecycle overrides only
 * forward to the GIF view, the banner and the timer.
 */
public class MainActivity1 extends AppCompatActivity{

    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; cleared only by the next button,
     * which is also the only path that rebuilds the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by skipping or exiting, so a pending tick or finish
     * callback does nothing.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; starts at 0 and becomes the length of
     * the timer the next button creates.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    //DEVICE_ID pruebas
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private InterstitialAd mInterstitialAd;

    /**
     * Exercise data for this screen; ejercicioNext is spoken when moving on to the following step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Lock the screen to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Layout for the activity
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog info
            ImageView info = findViewById(R.id.buttonInfoClases);
            // Opening the info dialog freezes both the animation and the countdown, which resumes
            // only through the next button.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClases4Nivel1Entreno2 dialogInfoClases = new DialogInfoClases4Nivel1Entreno2(MainActivity1.this);
                }
            });

        ejercicioName = getResources().getString(R.string.trx_16);
        ejercicioDesc = getResources().getString(R.string.trx_16);
        ejercicioGif = "trx_16.gif";
        ejercicioVideo = "1KuN8DEI60E";
        ejercicioNext = getResources().getString(R.string.trx_15);

        ImageView frame = findViewById(R.id.image);
        frame.setImageResource(R.drawable.clases_b_04);

        //Change Title
        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view takes a byte array; if the
            // asset can't be opened the view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Link intent informacion
            final String title = ejercicioName;
            final String description = ejercicioDesc;
            final String gifName = ejercicioGif;
            final String videoId = ejercicioVideo;

            ImageView ejercicio1 = findViewById(R.id.ejer1);
            ejercicio1.setImageResource(R.drawable.ic_tool_8);

            LinearLayout infoLayout = findViewById(R.id.info);
            // Passes the exercise data under the keys "titulo", "desc", "gif" and "video" to the
            // detail screen, pausing first so the countdown doesn't run out while that screen is
            // on top.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                Intent i = new Intent(MainActivity1.this, DetailActivityClases.class);
                    i.putExtra("titulo", title);
                    i.putExtra("desc", description);
                    i.putExtra("gif", gifName);
                    i.putExtra("video", videoId);
                    startActivity(i);
                }
            });

        // Only the first exercise icon is used on this screen, so the other slots are removed from
        // the layout.
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        // Holds the "voz" (voice) and "pito" (whistle) switches; both are read with a default of
        // true, so they stay on until stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Exercise duration in seconds
        duration = Integer.parseInt("35");

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Next Button
        ImageView next = findViewById(R.id.continuar);
        // Resumes after any pause by building a new timer from timeRemaining, since a paused timer
        // has cancelled itself.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while running keeps a second timer from starting alongside the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Cancelling the old instance keeps two timers from writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one
                // should be made to both.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is the number of milliseconds per percent, so progress
                            // runs from 100 down to 0; with 35 seconds, 17500 ms left gives 17500
                            // / 350 = 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled must not move on to the pause
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pause Button
        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it on its next 100 ms tick and cancels,
        // keeping the remaining time from the tick before.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //Left Button
        ImageView left = findViewById(R.id.left);
        // The left arrow and the close button both ask for confirmation before leaving the
        // routine, and freeze the exercise while the dialog is open.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Right Button
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to Pause_2; isCanceled stops the
        // timer's pending callbacks from also calling onCountdownFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // The announcement is the pause text followed directly by the next exercise's
                    // name.
                    String finalText = text + text2;
                    ttsManager.initQueue(finalText);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen doesn't return here.
                finish();
            }
        });

        //Button Close
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        // The progress bar and timer text are assigned before the countdown starts because its
        // tick callback writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the timer starts and before any button can speak, as those paths call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);

        // Milliseconds for the countdown, 35 * 1000 = 35000, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, e.g. 12345 ms displays as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancelling from inside the tick is how a pause or cancel actually stops the
                    // timer.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //comprobar interstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Animation follows visibility: it restarts when the screen is shown again and stops when it
     * is hidden.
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
     * Back doesn't leave directly; it opens the same exit confirmation as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; plays the whistle and the
     * spoken prompt, then replaces this screen with Pause_2 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String finalText = text + text2;
            ttsManager.initQueue(finalText);
        }
        Intent i = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(i);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest mBottomBannerRequest =
        new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mBottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){

            }
        });
    }

    /**
     * onResume and onPause forward to the banner so it stops and restarts with the screen.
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
     * Cancelling the timer here keeps its callbacks from touching views or starting Pause_2 after
     * the activity is gone.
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
     * Confirmation dialog for leaving the routine; the constructor shows it at once, so callers
     * only construct it.
     */
    private  class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogD = new Dialog(context);
            dialogD.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogD.setCancelable(true);
            dialogD.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogD.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialogD.findViewById(R.id.buttonCerrar);
            Button salir = dialogD.findViewById(R.id.buttonSalir);
            Button continuar = dialogD.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; the exercise stays paused until
            // the next button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogD.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogD.dismiss();
                    // finishAffinity clears this task's activities before the workout screen is
                    // started, so back won't return into the routine; isCanceled then stops any
                    // timer callbacks.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel1Entreno2.class));
                    // Shows the interstitial requested by requestNewInterstitial as the routine is
                    // left.
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogD.dismiss();
                }
            });
            dialogD.show();
        }
    }

    /**
     * Called once from onCreate and again after every interstitial is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
