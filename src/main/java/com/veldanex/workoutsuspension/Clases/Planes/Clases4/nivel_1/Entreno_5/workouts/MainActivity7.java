/*
 * Runs one timed exercise of a workout sequence: it shows the exercise's title and animated GIF
 * with a 40-second countdown and progress bar, then moves on to the next pause screen. Two flags,
 * isPaused and isCanceled, are shared by every button handler and by the timer callbacks. Handlers
 * only set the flags, and the running timer cancels itself on its next tick when either one is
 * set. Resuming builds a new timer from timeRemaining, which each live tick keeps up to date.
 * Voice prompts and the end whistle play only when their preference is on, and both preferences
 * default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private  TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; it sets the first timer's length and is the base of the progress
     * divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, detail, share, close and back actions, and read by every tick and by
     * onFinish. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left (either arrow or the exit button), so a timer still scheduled
     * neither updates views nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward with the right arrow or at the
     * end of the countdown.
     */
    String ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation  (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno5 dialog = new DialogInfoClases4Nivel1Entreno5(MainActivity7.this);
            }
        });

        // Per-exercise data: these resources and the asset name decide what this screen shows, and
        // the same values are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        final ImageView imageView =(ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if reading fails, the
        // exception is swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown the same way the pause button
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Control duration of each exercise
        String durationString = "40";
        duration = Integer.parseInt(durationString);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView IBContinuar = (ImageView) findViewById(R.id.continuar);
        IBContinuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it while the timer runs cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before the field is replaced, so only one timer
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only what was left. For example, pausing at 25,300 ms
                // left resumes with a 25,300 ms timer, so the bar continues from 63 instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Skips the end-of-exercise actions if the user paused or left before the
                        // final callback.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });



        ImageView IBPausa = (ImageView) findViewById(R.id.pausa);
        IBPausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the animation and sets the flag. The timer stops itself on
                // its next tick, and timeRemaining keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });



        ImageView IBIzquierda = (ImageView) findViewById(R.id.left);
        IBIzquierda.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set before the next screen starts, so this screen's timer cancels
                // on its next tick and its onFinish returns early.
                isPaused = true;
                isCanceled = true;
                // Going back announces this exercise's own name, while the right arrow announces
                // the next one.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(text+ ejerName);
                }
                // Navigation uses no transition animation and finishes this activity, so it is not
                // left on the back stack.
                Intent segundaVentana = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(segundaVentana);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView IBDerecha = (ImageView) findViewById(R.id.right);
        IBDerecha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(text+ nextExercise);
                }
                // Same destination as the natural end of the countdown in onCountdownFinish, but
                // without the whistle.
                Intent segundaVentana = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(segundaVentana);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView IBclose = findViewById(R.id.buttonClose);
        IBclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key both pause and ask for confirmation instead of
                // leaving at once.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the countdown, which resumes only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The views used by the ticks are looked up before the first timer is created below.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is set up here; click handlers use it only when pressed, after
        // onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First timer: 40 s × 1000 = 40,000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a 0–100 scale. With duration 40 the divisor is 400,
                    // so 40,000 ms gives 100 and 20,000 ms gives 50. The bar is rotated 180
                    // degrees, so it drains from the opposite side.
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
        countDownTimer.start();
    }

    /**
     * The GIF animation follows the visible lifecycle: it starts in onStart and stops in onStop.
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
     * Back does not leave the screen; it pauses and shows the same exit dialog as the close
     * button.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a live timer's onFinish. It empties the bar, plays the whistle and announces
     * the next exercise, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(text + nextExercise);
        }
        Intent segundaVentana = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(segundaVentana);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor, so creating an instance is
     * enough; callers never use the reference afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close and continue buttons do;
            // none of these restart the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() { //--> Cerrar Cuadro
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); //--> Cerrar Cuadro de Dialogo Trois Boutons
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() { //--> Salir
                @Override
                public void onClick(View view) {
                    // Marks the screen as left, so any timer callback that still arrives does
                    // nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, and then
                    // the plan screen is started anew through the application context.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() { //--> Continuar
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); //--> Cerrar Cuadro de Dialogo Trois Boutons
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; both
     * listener callbacks are empty.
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
     * The banner's pause and resume follow the activity's own onPause and onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks that would otherwise touch the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
