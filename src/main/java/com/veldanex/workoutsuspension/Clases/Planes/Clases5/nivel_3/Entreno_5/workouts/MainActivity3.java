/*
 * Runs one timed exercise step: it loads the exercise's title, GIF and texts, then counts down
 * fifty seconds with a 100 ms tick that updates a seconds display and a rotated progress bar.
 * Pause, info, detail, close, share and back all stop the GIF and set isPaused, which makes the
 * running timer cancel itself on its next tick. The continue button then builds a fresh timer from
 * the milliseconds saved by the last tick. When the countdown ends, or an arrow is pressed, it may
 * whistle or speak, opens a pause screen and finishes itself; banner and interstitial ads load
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate; the listeners that call it only fire after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by every control that halts the exercise; each tick checks it, so a running timer stops
     * within about one tick, and onFinish refuses to advance while it is true.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently counting; resume cancels it before replacing it so two timers
     * never tick at once.
     */
    private CountDownTimer countDownTimer;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it also scales remaining milliseconds into a progress value.
     */
    private int duration;

    private TextView textView;

    private InterstitialAd mInterstitialAd;

    /**
     * Set when the screen is leaving (arrows or the exit dialog) so a timer still scheduled
     * cancels itself and cannot call onCountdownFinish again; resume clears it.
     */
    private boolean isCanceled = false;
    // Milisegundos restantes del ejercicio, para reanudar tras una pausa
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * ejercicioNext is the following exercise's name, spoken when moving on with the right arrow
     * or at the end of the countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botoninfo = findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The exercise stays paused after the info dialog closes; the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno5(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be read, the view stays empty and
            // setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous detail listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView mImageViewTool = findViewById(R.id.ejer3);
        mImageViewTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Detail = findViewById(R.id.info);
        Detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Hands the title, description, GIF asset name and video id to the detail screen
                // under these keys.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Obtenemos las referencias a los valores guardados en las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fifty seconds, so the first timer runs 50000 ms.
        duration = Integer.parseInt("50");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Ignored while running, so a press can't restart the countdown from a stale
                // timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Example: paused after a tick reported 23456 ms, the new timer runs 23456 ms and
                // shows 23. If paused before any tick stored a value, timeRemaining is still 0 and
                // the new timer starts from zero.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division gives whole seconds, e.g. 23456 ms shows 23.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Divisor is duration*10 = 500 ms, so 50000 ms gives 100, 25000 gives
                            // 50 and anything under 500 gives 0.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish()
                    {
                        // A timer that reaches its end after a pause or navigation must not move
                        // the workout on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so the current timer cancels on its next tick instead of
                // reaching onFinish after the screen has moved on.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                // Opens Pause_3 without a transition and finishes, so this screen is not left on
                // the back stack.
                Intent a = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // Same destination and announcement as the natural end of the countdown, without
                // the whistle.
                Intent a = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        ImageView buttonCerrarMenu = findViewById(R.id.buttonClose);
        buttonCerrarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Because isPaused is set, the countdown stays stopped even if the dialog is
                // dismissed; continue restarts it.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing link as plain text through a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // The progress bar and timer text must be assigned before the first timer below starts,
        // because its ticks write to both.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        //Rotamos el ProgressBar 180 grados
        progressBar.setRotation(180);

        //Obtenemos la referencia al TextView del reloj
        textView = (TextView) findViewById(R.id.timer);

        // initializing our text to speech model
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // Initial countdown; its body matches the one built by the continue button.
        int time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish()
            {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");

        mInterstitialAd.isLoaded();

        // Loads a new interstitial each time one is closed, so one can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, e.g. back from the detail
        // screen; the countdown stays stopped until continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour: the screen stays open, paused, behind the exit
        // dialog.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // The last tick can leave a small nonzero value, so the bar is emptied explicitly.
        progressBar.setProgress(0);

        // Whistle is controlled by "pito", which also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }

        // Moves to Pause_4 without a transition and removes this screen.
        Intent a = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(a);
        overridePendingTransition(0, 0);
        MainActivity3.this.finish();
    }

    private void setUpBottomBanner()
    {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner request carries the same test device id as the interstitial.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops the timer from ticking against the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial()
    {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference. Close and continue only dismiss, leaving the exercise paused.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // the workout screen opens, so back from there does not return here.
                    finishAffinity();

                    Intent intent = new Intent(MainActivity3.this.getApplicationContext(), Clase5Nivel3Entreno5.class);
                    startActivity(intent);

                    mInterstitialAd.show();

                    // Stops any timer still scheduled from calling onCountdownFinish once the
                    // dialog has left the workout.
                    isCanceled = true;
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
