/*
 * Runs one timed exercise of a workout plan. It shows the exercise title and an animated GIF read
 * from the assets, counts down 40 seconds on a text view and a progress bar, and then moves on to
 * a rest screen. The buttons that interrupt the exercise set the shared isPaused flag, and those
 * that leave also set isCanceled. Each timer tick and onFinish read these flags to decide whether
 * to keep updating, cancel themselves or move on. Resuming builds a new timer from timeRemaining,
 * the last value a tick saved. Spoken cues and a whistle are each gated by a preference that
 * defaults to on, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device; setUpBottomBanner is the only code in
     * this class that reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, set once in onCreate; the ticks also use it to scale the
     * progress bar.
     */
    private int duration;
    // Timer and ProgressBar
    private boolean isPaused = false;
    /**
     * The timer now running. Resume cancels the old instance before replacing it, so only one
     * timer writes to the views at a time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Only the continue button clears it, and onFinish ignores
     * completion while it or isPaused is set.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until that first
     * tick, and a resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    // Información del ejercicio actual

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause phrase when moving forward, either with the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);

        // Pauses the countdown and the animation before opening the plan's info dialog; the timer
        // picks up again only through the continue button.
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity8.this);
            }
        });

        // The exercise text comes from string resources. The GIF name is an asset file, and the
        // video value is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageViewClase = findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_06);

        TextView textViewClase = findViewById(R.id.titulo);
        textViewClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // GifImageView takes raw bytes, so the whole asset is read into memory first. On an
        // IOException the catch leaves the view without frames, and onCreate carries on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them; they hold the
        // values assigned above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewClase8 = findViewById(R.id.ejer8);
        imageViewClase8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);

        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;
                // The four extras carry this exercise's title, description, GIF and video under
                // these keys to the detail screen.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A string literal parsed to an int: "40" gives a 40-second exercise.
        String t1 =  "40"; // tiempo en segundos
        duration = Integer.parseInt(t1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Must come after mBottomBanner is looked up, because it loads the ad into that view.
        setUpBottomBanner();

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so a press while running does not restart the timer
                // from a stale timeRemaining.
                if (!isPaused) return;
                // Reinicia el tiempo y recupera el progreso del ProgressBar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, not the full duration, and
                // ticks every 100 ms like the first one.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 39999 ms displays as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The share of the full duration still left, out of 100. With duration
                            // 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and
                            // 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that finishes while paused or leaving does nothing, so it cannot
                        // open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned further down in onCreate; clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa el tiempo
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer is not cancelled here. It stops on its next tick, when it sees this
                // flag.
                isPaused = true;

            }
        });

        // Agrega el botón anterior
        ImageView imButtonAnterior = findViewById(R.id.left);
        imButtonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set first so the running timer cancels itself on its next tick
                // and its onFinish cannot also start a screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);

                    String name = ejercicioName;

                    ttsManager.initQueue(text + name);
                }

                // Opens Pause_8 after announcing the current exercise. The zero transition and
                // finish() swap this screen out instead of stacking a new one on it.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Agrega el botón siguiente
        ImageView imButtonSiguiente = findViewById(R.id.right);
        imButtonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);

                    String name = ejercicioNext;

                    ttsManager.initQueue(text + name);
                }

                // Opens Pause_9 and announces the next exercise, the same destination and phrase
                // as when the countdown ends.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView = findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Closing the dialog without leaving keeps the
                // timer paused.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store link through the system chooser. The timer stays
                // paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar draws and empties from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Configura el sistema de voz

        ttsManager = new TTSManager();
        // Created after every listener that uses it has been attached, but before any of them can
        // run.
        ttsManager.init(this);

        // Seconds to milliseconds: 40 becomes 40000.
        long time = duration * 1000;

        // Inicia el temporizador y actualiza el TextView y ProgressBar
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same checks as the resumed timer, with the condition inverted. progressBar
                // and textView must already be found here because the ticks write to them.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        }.start();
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
        // super is not called, so Back shows the exit dialog and pauses instead of closing the
        // screen.
        new MainActivity8.DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the countdown reaches zero. It leads to the same Pause_9 screen as the next
     * button, and it finishes this screen so that going back does not return to a finished
     * exercise.
     */
    private void onCountdownFinish() {
        // Empties the bar before leaving, since the tick updates alone need not have set it to 0.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been turned off.
        if (sharedPref.getBoolean( "pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // Alerta por voz
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        startActivity(new Intent(MainActivity8.this, Pause_9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading and closing change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner follows this activity's resume, pause and destroy. The null checks cover a
        // banner that was never found.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here stops a still-running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner != null){

            mBottomBanner.destroy();
        }
    }
    /**
     * The constructor builds and shows the exit dialog, so callers only create an instance. As an
     * inner class it can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss. isPaused stays true until the
            // screen's own continue button is pressed.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag keeps a timer that still ends from opening Pause_9. finishAffinity
                    // then closes this activity and those below it with the same affinity before
                    // the plan screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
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
