/*
 * Runs one 35-second timed exercise. onCreate loads the exercise texts and the GIF asset, wires
 * the buttons, then starts a countdown whose ticks update a seconds label and a rotated progress
 * bar and record the remaining time. Pausing is cooperative: the pause, info, detail, share, close
 * and back handlers set isPaused and stop the GIF, the running timer cancels itself on its next
 * tick, and the continue handler builds a fresh timer from timeRemaining. The previous and next
 * buttons and the end of the countdown each can speak, open a pause screen without a transition
 * and finish this one. onFinish checks both flags, so a screen already left through a button does
 * not navigate again when its timer ends.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the timer state shared by the two CountDownTimer instances and the click handlers:
 * isPaused, isCanceled and timeRemaining are read by every tick and written by the handlers.
 */
public class MainActivity10 extends AppCompatActivity {

    /**
     * Exercise texts set in onCreate. The name is the title and is spoken when going back,
     * ejercicioNext is spoken when moving forward or when the countdown ends, and ejercicioGif is
     * an asset path opened through getAssets.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    // Banner
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    //CountDownTimer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. The progress formula divides by duration * 10, so it must not be
     * 0.
     */
    private int duration;

    /**
     * Stays null until near the end of onCreate. The handlers that use it only run on clicks,
     * which come after onCreate returns.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the exercise and cleared only by the continue handler.
     * A tick that sees it true cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the previous and next buttons and by the exit dialog's leave button, and cleared
     * again by continue. Together with isPaused it stops ticks and blocks onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. The continue handler starts its timer
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise. The countdown stops at its next tick, and
                // only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_22);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array for the view. A read failure does not stop the
        // rest of onCreate, so the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The GIF stays empty if the asset can't be read
        }

        // The detail listener captures these final locals, so it sends the values as they are at
        // this point in onCreate.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image = findViewById(R.id.ejer10);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout container = findViewById(R.id.info);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // This activity is not finished here, so after returning from the detail screen
                // the exercise stays paused until continue is pressed.
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", (titulo2));
                intent.putExtra("desc", (desc));
                intent.putExtra("gif", (gif));
                intent.putExtra("video", (video));
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeString = "35";
        // 35 seconds gives durationMillis 35000 below and a progress divisor of 350.
        duration = Integer.parseInt(timeString); // seconds

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored unless a pause is in effect, so pressing it while the timer
                // runs never creates a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The resumed timer starts from the last tick saved by the earlier timer. The
                // earlier timer is canceled below before the new one is built, so only one timer
                // keeps updating the views.
                long currentRemaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentRemaining, 100) { // 0.1 sec interval
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100 by integer division. With
                            // duration 35, 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // percentage of the total duration
                            progressBar.setProgress(progress);
                            // Only unpaused ticks store the value, so a later resume starts from
                            // the last time shown on screen.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                            // Paused or canceled, stop the countdown
                        }
                    }

                    public void onFinish() {
                        // A paused or canceled timer that still reaches its end does not navigate.
                        // Otherwise onCountdownFinish runs for this timer.
                        if (isPaused || isCanceled) return;
                        // when countdown finishes
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice preference defaults to true when it has never been saved.
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);

                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself. The next tick sees isPaused and cancels
                // it, leaving timeRemaining at the last shown value. Pressing pause again while
                // paused only repeats the spoken message.
                gifImageView.stopAnimation();

                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                isPaused = true;
            }
        });

        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the next screen starts, so any later tick cancels the
                // timer and any onFinish returns. The countdown of this screen therefore cannot
                // also open a pause screen.
                isPaused = true;
                isCanceled = true;

                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioActual = ejercicioName;
                    // Going back speaks the pause word followed by this exercise's own name. Going
                    // forward speaks ejercicioNext instead.
                    ttsManager.initQueue(pausa + ejercicioActual);
                }

                // The previous button opens Pause_10, while the next button and the end of the
                // countdown both open Pause_11.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation. finish() takes
                // this screen off the back stack, so going back from the pause screen does not
                // return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same flag order as the previous button, so this screen's timer is stopped before
                // moving on.
                isCanceled = true;

                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and isPaused set. Dismissing the dialog without
                // leaving keeps the exercise paused until continue.
                new MainActivity10.DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses first because the chooser covers this screen. A fixed plain-text
                // message goes through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CountDownTimer
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotate the progress bar by 180 degrees
        textView = findViewById(R.id.timer);
        // Speech is set up after all handlers are wired and before the first timer starts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic and then widened to long. 35 * 1000 = 35000.
        long durationMillis = duration * 1000; // Convert seconds to milliseconds

        // Ticks every 100 ms. Each tick either refreshes the views or, when paused or canceled,
        // cancels this timer.
        countDownTimer = new CountDownTimer(durationMillis, 100) { // 0.1 sec interval
            public void onTick(long millisUntilFinished) {
                // Same rule as the resumed timer: any tick while paused or canceled ends the timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // percentage of the total duration
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                    // Paused or canceled, stop the countdown
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // when countdown finishes
                onCountdownFinish();
            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, without checking isPaused. The
        // countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the exercise the same way the
        // close button does.
        new MainActivity10.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor, and the instance is not kept. It is
     * cancelable, so back dismisses it like its close and continue buttons, leaving isPaused as
     * the caller set it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context applicationContext) {

            final Dialog dialog = new Dialog(applicationContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave sets isCanceled so no tick or onFinish acts again. finishAffinity
                    // finishes this task's activities, and then Clase5Nivel1Entreno6 is started
                    // from this finishing activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class);
                    startActivity(intent);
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

    private void onCountdownFinish() {
        // Reached only from onFinish of a timer that was neither paused nor canceled. The bar is
        // reset to 0 first, because the last tick may have left a small value.
        progressBar.setProgress(0);

        //Sonido
        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
        if (pitoEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voiceEnabled = sharedPref.getBoolean("voz", true);
        if (voiceEnabled) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps this screen out of the back stack, like the button paths.
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
        // load results change nothing on this screen.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        // The banner is forwarded the activity's resume so it can restart after onPause paused it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // The banner is paused whenever the activity leaves the foreground, including while a
            // detail or share screen covers it.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no further tick writes to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // The banner is destroyed last, after the timer is stopped.
            mBottomBanner.destroy();
        }
    }

}
