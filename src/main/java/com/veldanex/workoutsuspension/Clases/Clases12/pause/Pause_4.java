/*
 * Runs a 40-second rest countdown in the twelfth class workout, showing the upcoming exercise's
 * title and looping animation, then opens the next exercise screen when time runs out. A single
 * pair of flags, isPaused and isCanceled, is shared by every button, the dialogs and the timer
 * callbacks: pause, info, share, close and back set isPaused, and the next tick cancels the timer
 * while keeping the last remaining time. Continue is the only control that clears both flags and
 * starts a fresh timer from that saved time. Both timers finish identically: whistle and spoken
 * exercise name depending on preferences, then navigation that clears the task. Banner and
 * interstitial ads load during onCreate and follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest step; forward and natural finish both lead to MainActivity4, while back
 * leads to MainActivity3.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to
     * progress-bar steps.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted; each tick or finish callback checks it, so setting it
     * alone stops the timer at its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen so that a tick still pending cannot update views or
     * navigate; only Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick that ran while not paused; Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z48);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored and leaves the animation empty, so the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        // Final copies are needed because the anonymous click listener below reads them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linear =  findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and the animation first; the user has to
        // press Continue after returning to resume the timer.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Publicidad (verbindung zu Admob) //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Sistema de audio //
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown Aktion //
        String numberString = "40";
        // With 40 seconds the timer starts at 40 000 ms, as computed below.
        duration = Integer.parseInt(numberString);
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 40 seconds * 1000 = 40 000 ms of rest.
        final long millisInFuture = (duration * 1000);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // The info dialog halts the countdown like the pause button does, and only Continue
        // resumes it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases12NoEquip dialogo = new DialogInfoClases12NoEquip(Pause_4.this);
            }
        });

        // The timer ticks every 100 ms so that the bar moves smoothly while the text changes once
        // per second, e.g. 39 999 ms displays as 39.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Dividing by duration*10 maps the full time to 100 steps: 40 000 / 400 = 100 at
                // the start and 20 000 / 400 = 50 halfway through.
                int i = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(i);
                timeRemaining = millisUntilFinished;
                } else {
                    // The tick cancels its own timer, and timeRemaining keeps the value from the
                    // last tick that ran unpaused.
                    this.cancel();
                }
            }

            public void onFinish() {
                // If the timer runs out while the screen is paused or being left, the guard stops
                // it from playing sounds or navigating.
                if (isPaused || isCanceled) return;
                //Play whistle sound
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Play tts voice
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so Back from the next exercise cannot return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once; the countdown is paused while it is
                // open and keeps its remaining time if the user chooses to continue.
                DialogCerrarRutina dialogo2 = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown so it does not run out while the chooser is open.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard a second press would start another timer from a stale
                // timeRemaining.
                if (!isPaused) return;
                //voz tts
                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the original tick and finish logic with the saved
                // remaining time, and ticks still divide by the full duration, e.g. 12 000 ms
                // remaining shows 30 on the bar.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int i = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(i);
                        timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so pausing just before the end still
                        // prevents navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Play tts voice
                        if (sharedPref.getBoolean("voz", true)){
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks a prompt; the running timer cancels itself at its
        // next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //voz tts
                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView backward = findViewById(R.id.left);
        // Setting both flags before leaving stops the live timer from later launching
        // MainActivity4 over the previous exercise.
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //voz tts
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent0 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent0);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, only this activity is finished here, so the back
                // stack below it is kept.
                finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        // Skipping the rest goes to the same screen as the countdown's finish, but through
        // finish() rather than finishAffinity().
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //voz tts
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Publicidad: InterstitialAd (Vollbild) //
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed another ad is requested, so a later show has one
        // loaded.
        final AdListener listener = new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(listener);
        requestNewInterstitial();
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers only create it. The close
     * icon and the continue button just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRut = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            cerrarRut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the routine opens the class overview and then finishes this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase12Activity.class);
                    startActivity(intent);

                    // The interstitial is shown only if it finished loading; the request was
                    // started in onCreate.
                    mInterstitialAd.show();

                    // Setting isCanceled only makes the timer cancel on its next tick. The
                    // dialog is then dismissed and this activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * The animation restarts whenever the activity becomes visible, even if the countdown is still
     * paused.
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
     * Back does not leave directly; it pauses and asks for confirmation through the same dialog as
     * the close icon.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo2 = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request carries the test-device registration and replaces the previous interstitial
     * load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner starts loading once during onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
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
     * The banner's pause and resume calls follow the activity lifecycle so it does not refresh
     * while the activity is in the background.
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
     * Cancelling here stops a timer that is still running from calling onFinish and starting
     * MainActivity4 after this activity has been destroyed.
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
}
