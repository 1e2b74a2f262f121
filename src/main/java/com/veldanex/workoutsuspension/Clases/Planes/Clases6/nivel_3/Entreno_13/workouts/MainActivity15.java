/*
 * Runs the final timed exercise of this sequence, with the same GIF, 20-second countdown, rotated
 * progress bar and pause/continue flags as the other exercise screens. When the countdown ends,
 * the screen stays open, shows the end text and can announce it, instead of opening a rest screen.
 * The forward arrow is hidden, and the back arrow leaves for Pause_15. isPaused and isCanceled are
 * shared by the click handlers and the timer callbacks: either flag makes the running timer cancel
 * itself on its next tick. timeRemaining holds the last ticked time for Continue, and finishing
 * sets it to 0, which Continue's guard uses to refuse a restart.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set true by every handler that interrupts the exercise. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the back arrow or the exit dialog. It blocks both the ticks and the
     * finish handler.
     */
    private boolean isCanceled = false;
    /**
     * Last ticked remaining milliseconds. It is 0 both before the first tick and after the
     * countdown finishes.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pauses through the flag, so the timer cancels itself on its next tick.
                isPaused = true;

                // The info dialog's constructor displays it, so no reference is kept.
                new DialogInfoClases6Nivel3Entreno13(MainActivity15.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The asset stream is read fully into a byte array for the GIF view. A read error is
            // ignored and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Final copies captured by the info listener below and sent as extras to
        // DetailActivityClases.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout INFO = findViewById(R.id.info);

        INFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;

                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);

            }
        });

        ImageView ejer8 = findViewById(R.id.ejer8);

        ejer8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Seconds of work. This drives the 20000 ms timer and the progress divisor 20 * 10 = 200.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuarBtn = findViewById(R.id.continuar);

        continuarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timeRemaining is 0 both before the first tick and after onCountdownFinish, so a
                // finished exercise cannot be restarted from here.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from the saved remaining time. Continue does nothing
                // unless the countdown is paused and has time left.
                long startTime = timeRemaining;

                // Cancels the earlier timer so that only one timer writes to the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With 7500 ms left, the label shows 7 and the progress is 7500 / 200
                            // = 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                }.start();

                // "voz" defaults to true when the preference was never stored.
                if (sharedPref.getBoolean("voz",true)){
                    String combined = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(combined);
                }
            }
        });

        ImageView pausaBtn = findViewById(R.id.pausa);

        pausaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)){
                    String combined = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(combined);
                }

                // The timer keeps running until its next tick sees this flag and cancels itself.
                isPaused = true;
            }
        });

        ImageView leftBtn = findViewById(R.id.left);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and keeps onFinish
                // from calling onCountdownFinish once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    // The spoken cue is the "pausa" string followed by this exercise's name.
                    String atras = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    String combined = atras + exercise;

                    ttsManager.initQueue(combined);
                }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // The switch to Pause_15 has no animation, and finish drops this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView RightBtn = findViewById(R.id.right);

        // GONE removes the forward arrow from the layout, so it takes no space and cannot be
        // tapped.
        RightBtn.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation. This only pauses; isCanceled stays false.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBtn = findViewById(R.id.buttonShare);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms, computed in int and then widened to long.
        long startTime = duration * 1000;

        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Draws whole seconds and progress only while both flags are clear. Otherwise the
                // timer cancels itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // If a pause or exit is pending when the time runs out, the end state is not
                // shown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();


            }
        }.start();

        final Context context = getApplicationContext();

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Reloads an interstitial after each one closes, so another is ready for a later exit.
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

        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: it shows the exit confirmation and pauses instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from onFinish with both flags clear, and ends the exercise in place. It empties
     * the bar and zeroes timeRemaining so Continue's guard blocks a restart. It replaces the label
     * with the end string and stops the GIF, then plays the optional whistle ("pito") and speaks
     * the end text ("voz"), both defaulting to true. The activity stays open.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)){
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }

    }


    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Both listener callbacks are empty, so only the load request has an effect.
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

    /**
     * Exit confirmation. The constructor builds and shows the dialog, and the object keeps no
     * state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and Continue only dismiss the dialog. The countdown stays paused until the
            // activity's Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens Clase6Nivel3Entreno13 and shows the interstitial. It marks the
                    // exercise canceled so the paused timer can never finish it, then closes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));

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
        // Stops the timer so that it does not tick into views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
