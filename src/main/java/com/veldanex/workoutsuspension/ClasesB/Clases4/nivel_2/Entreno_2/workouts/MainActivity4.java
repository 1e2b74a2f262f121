/*
 * Runs one timed exercise screen of a suspension-training routine. It loads the exercise GIF from
 * assets, shows the title and images, and counts down from 40 seconds. Every 100 ms it updates a
 * seconds label and a progress bar. The isPaused, isCanceled and timeRemaining fields are shared
 * by the timers and the buttons. Pause, info, share and close stop the countdown, and only the
 * continue button starts a new timer from the saved time. Skipping goes to Pause_4 or Pause_5.
 * When the count finishes it plays a whistle, announces the next exercise and moves on to Pause_5,
 * finishing this screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise details filled in by onCreate: the name is the title and is spoken on a back skip,
     * the GIF is an asset file name, and the video value is only passed on to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken before moving to Pause_5 on a forward skip or when
     * the countdown ends.
     */
    String ejercicioNext;


    // Defining TTSManager object named ttsManager
    private TTSManager ttsManager = null;

    // Defining ProgressBar object named progressBar
    private ProgressBar progressBar;

    // Defining a TextView  object named textView
    private TextView textView;

    // Defining a int variable duration
    private int duration;

    // Defining GifImageView globally
    private GifImageView gifImageView;

    // Declare an instance of SharedPreferences
    private SharedPreferences sharedPref;

    /**
     * Set by every button that halts the exercise; a running timer sees it on its next tick and
     * cancels itself, and continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (skip or exit), so a pending tick or finish callback does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the GIF and sets isPaused, so the countdown cancels on its next tick
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno2 dialogInfoClases4Nivel2Entreno2 = new DialogInfoClases4Nivel2Entreno2(MainActivity4.this);
            }
        });

        // Detalles Ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_03);

        // Imagen Ejercicio
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_04);

        // Nombre Ejercicio
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // Imagen TRX
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen carries on without
        // an animation.
        try {
            byte[] mGif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(mGif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the details so the anonymous click listener below can put them in the
        // intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with this exercise's data and pauses the countdown first, so the
        // timer does not run out while that screen is shown.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Ocultar ejercicios //
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Initialize the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        String durationStr = "40";
        // Defining the duration  equals to integer value of duration
        duration = Integer.parseInt(durationStr);

        // The banner view must be found before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Assigning the continue button to an ImageView object named continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Defining a onClick listener for the button continue
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is never started while one is already
                // counting.
                if (!isPaused) return;
                // Calls GifImageView object would perform a start animation.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved time: paused at 23400 ms, the new timer starts at 23400,
                // so the label shows 23 and the bar 58.
                long durationMillis = timeRemaining;

                // Cancels any old timer object so only one timer can drive the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This will use the duration, current progress and then decrement it based on the countdown interval
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Get the remaining seconds
                            int seconds = (int) (millisUntilFinished / 1000);

                            // Update the text value of the TextView
                            textView.setText(String.valueOf(seconds));

                            // Update the ProgressBar value
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the activity is paused or canceled, cancel the countdown
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or canceled must not move on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ti = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ti);
                }
            }
        });

        // Setting a onCLick listener for the pause button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

                // Only the flag is set here; the running timer cancels itself at its next tick, so
                // timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer neither ticks nor finishes after this screen
                // hands over to Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause phrase and the current exercise name are joined with no separator
                    // and passed to the TTS manager.
                    ttsManager.initQueue(txt + ejercicio);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);

                // Turns off the transition animation, and finish() takes this screen out of the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but it announces and opens the screen for the next
                // exercise (Pause_5).
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(txt + ejercicio);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown stays paused until
                // continue is pressed, even after the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise, then offers the app's store link as plain text through a
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // View objects of ProgressBar and TextView IDs are assigned to progressBar and textView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar's fill runs from the opposite edge as it shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Assigning ttsManager object to a TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; progressBar and textView are already assigned above, so the first
        // tick can use them.
        long durationMillis = duration * 1000;

        // This will use the duration, current progress and then decrement it based on the countdown interval
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Get the remaining seconds
                    int seconds = (int) (millisUntilFinished / 1000);

                    // Update the text value of the TextView
                    textView.setText(String.valueOf(seconds));

                    // Update the ProgressBar value
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the activity is paused or canceled, cancel the countdown
                    cancel();
                }
            }

            public void onFinish() {
                // Moves on only if nothing stopped the countdown before it ran out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the countdown still depends on
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: super is not called, so back opens the exit dialog and
        // pauses instead of closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-exercise path: the bar is cleared, the whistle plays (unless "pito" is false),
     * the next exercise is announced, and Pause_5 replaces this screen.
     */
    private void onCountdownFinish() {
        // Initializing progress of progressBar to 0
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(txt + ejercicio);
        }

        // Go to next activity
        startActivity(new Intent(MainActivity4.this, Pause_5.class));

        // Remove animation of Activity on transition
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation dialog; constructing it builds and shows the dialog, so callers only need
     * to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it just like the close and
            // continue buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // close dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the exercise canceled so no callback of the stopped timer runs.
                    // finishAffinity then closes this task's stacked activities before the routine
                    // overview screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // close dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's own lifecycle in step with the activity; the null checks guard
        // callbacks that could run if the banner was never found.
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
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback touches views or starts an activity
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
