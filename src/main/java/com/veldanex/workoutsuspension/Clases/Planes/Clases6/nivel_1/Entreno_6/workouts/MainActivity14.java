/*
 * Runs one timed exercise of a workout: it shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds with a progress bar and a seconds label, and then opens the
 * Pause_15 screen. The click handlers and the timer callbacks share the isPaused and isCanceled
 * flags. A handler sets them, the next tick cancels the timer, and timeRemaining keeps the last
 * tick's value so the resume button can restart from there. Spoken prompts go through TTSManager
 * and a whistle through SoundPool, each gated by a preference that defaults to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * These exercise fields are filled once in onCreate and read by the detail screen, the voice
     * prompts and the title.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the next timer tick sees it and cancels the
     * timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, so that a tick or finish still queued does nothing
     * afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            // The dialog is shown by its constructor; the timer stays stopped until the resume
            // button clears isPaused.
            new DialogInfoClases6Nivel1Entreno6(MainActivity14.this);
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z102);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read whole from assets into memory; if the asset cannot be opened, the
            // view just shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) { }

        // Local copies shadow the fields so the info click lambda below captures these values
        // directly.
        String ejercicioName = this.ejercicioName;
        String ejercicioDesc = this.ejercicioDesc;
        String ejercicioGif = this.ejercicioGif;
        String ejercicioVideo = this.ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            // The detail screen gets title, description, GIF asset name and video id as string
            // extras under fixed keys.
            Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);

            intent.putExtra("titulo", ejercicioName);
            intent.putExtra("desc", ejercicioDesc);
            intent.putExtra("gif", ejercicioGif);
            intent.putExtra("video", ejercicioVideo);

            startActivity(intent);
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timer, the seconds label and the progress formula all
        // derive from it.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(v -> {
            // Resume clears both flags whether or not a timer is already running; a timer still
            // running is cancelled before the new one starts.
            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            // Same tick logic as the first timer in onCreate, but it starts from the saved
            // remainder instead of the full duration.
            long millisInFuture = timeRemaining;
            long countDownInterval = 100;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                public void onTick(long millisUntilFinished) {

                    // A paused or left screen stops the timer on its next tick, so timeRemaining
                    // keeps the value of the tick before.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // duration*10 is 350, so 35000 ms gives 100, 17500 ms gives 50 and under
                        // 350 ms gives 0, a percentage counting down.
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
                }
                public void onFinish() {
                    // Guards against a finish that arrives after a pause or exit, which would
                    // otherwise still open the next screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

            // Voice prompts are on unless the "voz" preference was stored as false.
            if (sharedPref.getBoolean("voz", true)) {
                String frase = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(frase);
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(v -> {
            // Pausing only sets the flag; the running timer cancels itself on its next tick.
            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)) {
                String frase = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(frase);
            }

            isPaused = true;
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(v -> {
            // Both flags are set before leaving so the running timer neither updates views nor
            // fires onCountdownFinish.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String frase = getResources().getString(R.string.pausa);
                frase += ejercicioName;

                ttsManager.initQueue(frase);
            }
            // The left arrow opens Pause_14 and announces this exercise's name; finish() removes
            // this screen from the back stack.
            Intent intent = new Intent(MainActivity14.this, Pause_14.class);

            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String frase = getResources().getString(R.string.pausa);
                frase += ejercicioNext;

                ttsManager.initQueue(frase);
            }

            // The right arrow skips the rest of the countdown and does what onCountdownFinish
            // does, without the whistle or resetting the bar.
            Intent intent = new Intent(MainActivity14.this, Pause_15.class);

            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(v -> {
            // Closing only pauses; isCanceled is set only if the dialog's exit button is chosen.
            new MainActivity14.DialogCerrarRutina(MainActivity14.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");

            String title = "Share with";
            Intent chooser = Intent.createChooser(sendIntent, title);

            startActivity(chooser);
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite visual direction as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts and before any button can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms; the label shows millisUntilFinished/1000, so it reads 35 first
        // and 0 in the last second.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts on onStart and stops on onStop, independent
        // of the pause flag.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown while it is
        // open.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Reset explicitly, because the last tick may have left a small non-zero value such as 1.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            frase += ejercicioNext;

            ttsManager.initQueue(frase);
        }

        // Natural completion always goes to Pause_15 with the next exercise announced, then closes
        // this screen without a transition animation.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds and shows a transparent, titleless close-confirmation dialog as soon as it is
     * constructed; it holds no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // user must press resume to restart the countdown.
            buttonCerrar.setOnClickListener(v -> dialog.dismiss());

            // Exit marks the screen canceled, clears every activity in the task with
            // finishAffinity, then opens the training plan screen Clase6Nivel1Entreno6.
            buttonSalir.setOnClickListener(v -> {
                isCanceled = true;
                dialog.dismiss();
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
            });

            buttonContinuar.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // The banner loads once in onCreate; the listener's callbacks are empty, so load and close
        // events change nothing.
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
        // The banner follows the activity lifecycle, resuming on onResume, pausing on onPause and
        // being destroyed on onDestroy.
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
        // Cancels the timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
