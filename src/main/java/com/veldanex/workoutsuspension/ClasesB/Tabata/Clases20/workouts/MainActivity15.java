/*
 * Runs a timed exercise screen whose countdown ends the routine in place: when the 20-second timer
 * finishes it shows an end message, stops the GIF and optionally whistles and speaks, without
 * opening another screen. Buttons and lifecycle share isPaused and isCanceled, which every 100 ms
 * tick reads and cancels on, and continue starts a new timer from timeRemaining. Finishing sets
 * timeRemaining to 0, which continue treats as nothing left to resume. The next arrow is hidden,
 * the previous arrow returns to Pause_15, and the exit dialog shows the interstitial before
 * leaving.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.DialogInfoClases20;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class MainActivity15 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private int duration; //en segundos
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the previous arrow; cleared only by continue.
     * Ticks cancel their timer while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the previous arrow and the dialog's leave button; ticks and onFinish treat it like
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in ms from an unpaused tick. It is 0 before the first tick and again
     * after the countdown ends, and continue refuses to run while it is 0.
     */
    private long timeRemaining = 0;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Test device identifier added to every ad request built here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                @SuppressLint("StringFormatInvalid") DialogInfoClases20 alertDialog = new DialogInfoClases20(MainActivity15.this);
            }
        });

        // Name and description come from one string resource; the GIF name, video id and these
        // strings are handed to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        @SuppressLint("ResourceType") final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // The asset is read fully into memory; an IOException is swallowed and the screen
            // keeps working without the animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException e) {}

        final String titu = ejercicioName;
        final String  des = ejercicioDesc;
        final String g    = ejercicioGif;
        final String v    = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // sharedPref is reassigned here to the same default preferences that onCreate
                // loads further down.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // The details screen opens on top; this activity is not finished, so it stays
                // paused until continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        final ImageView imageView8 = findViewById(R.id.ejer8);
        imageView8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "20";
        // Fixed 20-second interval: the first timer runs 20000 ms, and the progress divisor is 20
        // * 10 = 200.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while counting, or after the countdown has finished and zeroed
                // timeRemaining, so a finished exercise cannot be restarted from here.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its replacement starts, so only one timer
                // drives the views.
                final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Setting isPaused or isCanceled only stops the timer on its next tick, up
                        // to 100 ms later, and no further text or progress updates are written
                        // after that.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration keeps the ring's scale: 7000 ms left
                            // gives 7000 / 200 = 35.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer that runs out after pause or cancel was requested does not end
                        // the routine.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and flag change here; the timer sees isPaused on its next
                // tick and cancels, keeping timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        final ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous arrow sets both flags so the running timer cancels instead of
                // finishing. It speaks the pause text plus this exercise's own name, then opens
                // Pause_15 with no transition and finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }
                Intent prev = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(prev);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setVisibility(View.GONE);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the exit dialog and pauses; unlike the previous arrow, isCanceled is
                    // left unchanged.
                    new DialogCerrarRutina(MainActivity15.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown stays paused
                // afterwards.
                @SuppressLint("StringFormatInvalid") Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.trainingapp");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees to flip the ring's direction; both views are assigned before the
        // timer below starts, because its ticks write to them.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        long dur = (1000*duration);
        // countDownTimer is still null on a fresh onCreate, so this cancel only matters if a timer
        // was already assigned.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First run of the interval at 100 ms ticks; the label starts at 20 and counts down in
        // whole seconds, since integer division truncates.
        countDownTimer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // A closed interstitial triggers a new load so the next show has content.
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
        // Only the GIF restarts when the screen becomes visible; the countdown is not resumed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses rather than leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from onFinish with neither flag set. Zeroing timeRemaining blocks continue, the
     * label shows the end text, and the whistle and spoken end text follow the pito and voz
     * preferences; the activity stays open.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
           SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }
    
    /**
     * Requests an interstitial with the test device id; called at startup and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the test device id; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Banner is resumed and paused in step with the activity.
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
        // Cancels the current timer so no tick writes to this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows its dialog in the constructor, so callers do not keep the instance; X and
     * continue only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like the X.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the class screen and marks the countdown cancelled so it stops at
                    // its next tick. The dialog is then dismissed and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase20Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
