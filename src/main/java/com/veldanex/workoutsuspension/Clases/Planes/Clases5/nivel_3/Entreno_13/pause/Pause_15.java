/*
 * Shows a rest screen before the next exercise, with that exercise's name and GIF, and counts down
 * a fixed 40 seconds on a number label and a progress bar. When the countdown ends, it whistles
 * and speaks the exercise name, each only if its preference allows, then opens MainActivity15 and
 * finishes the task's stack. The button handlers and timer callbacks share isPaused, isCanceled
 * and timeRemaining. Pausing doesn't stop the timer directly: its next tick sees the flag and
 * cancels itself. Continue builds a new timer from timeRemaining. Left and right jump to
 * MainActivity9 or MainActivity15, and a nested dialog can quit to the workout overview.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.DialogInfoClases5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Name spoken when the left button goes back to the previous exercise; ejercicioName is the
     * upcoming exercise, used for the title, the right button and the end of the countdown.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name for the GIF, also passed to the detail screen together with the video extra.
     */
    String ejercicioGif;
    String ejercicioVideo;

    // The GIF image view
    private GifImageView gifImageView;
    // Member variables
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the timer length (times 1000) and the progress
     * scale (times 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    // TTS object
    private TTSManager ttsManager = null;
    // Pause boolean
    private boolean isPaused = false;
    /**
     * The timer currently running; Continue replaces it, and onDestroy cancels whichever one is
     * current.
     */
    private CountDownTimer cdt;
    /**
     * Set by left, right and the exit option so the timer stops at its next tick and onFinish
     * never advances; only Continue clears it.
     */
    private boolean isCanceled = false;

    // Countdown time
    private long timeRemaining = 0;

    // bottom banner
    private AdView mBottomBanner;

    /**
     * Sent with each ad request so that device gets test ads instead of live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the phone doesn't recreate the activity, which would run
        // onCreate again and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Info Button
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // leaving the label and timeRemaining at the last tick's values.
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;

                // Closing the info dialog doesn't resume the countdown; the user has to press
                // Continue.
                new DialogInfoClases5Nivel3Entreno13(Pause_15.this);
            }
        });

        //region GIF
        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // The layout has fifteen exercise indicators; the last five are hidden so only ten remain,
        // matching the ten rows of the info dialog.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Set name of exercise
        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        // Show GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is ignored and the view stays empty; the later
        // start and stop calls on it still run.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Tinten ImageView Icons
        ImageView ejer10Icon = (ImageView) findViewById(R.id.ejer10);
        // The tenth indicator is tinted red to mark the upcoming exercise, row 10 (z55) of the
        // info dialog; SRC_IN keeps the icon's shape and replaces its color.
        ejer10Icon.setImageResource(R.drawable.ic_ejercicios);
        ejer10Icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Header image
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        //endregion

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //region Ejercicio Info
        LinearLayout layoutEjercicio = (LinearLayout) findViewById(R.id.info);
        layoutEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;

                // The countdown is paused before the detail screen opens, so on return it stays
                // stopped until Continue is pressed.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                //Define the Key Value pair that will be passed from one activity to another
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Pass the key value pair from one activity to another using intent
                startActivity(intent);
            }
        });
        //endregion

        //region Bottom Banner
        // bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads once here; onResume, onPause and onDestroy pass the lifecycle on to it.
        setUpBottomBanner();

        //endregion

        // Create TextView for text label
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Load preferences; the duration is fixed
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40; the value comes from a literal, not from the preferences just loaded.
        duration = Integer.parseInt("40");

        // Create ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the bar's direction, so it drains from the opposite
        // side as time runs down.
        progressBar.setRotation(180f);

        // Create TextView for the countdown number
        textView = (TextView) findViewById(R.id.timer);

        // get TTS Instance
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because the timer callbacks and button handlers
        // call initQueue on it.
        ttsManager.init(this);

        // Create new CountdownTimer object
        // Duration: "duration" parameter converted to milliseconds
        // Tick: 100ms
        long countdownTime = Pause_15.this.duration * 1000;

        // A tick every 100 ms means a pause or cancel takes effect within about 100 ms of the
        // click.
        cdt = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long timeInMilliSeconds) {
                // Once either flag is set, the next tick cancels this timer, which is how pausing
                // actually stops it.
                if (!isPaused && !isCanceled) {
                    // Set countdown number
                    textView.setText(String.valueOf(timeInMilliSeconds / 1000));

                    // Set countdown progress
                    int progress = (int) (timeInMilliSeconds / (Pause_15.this.duration * 10));

                    progressBar.setProgress(progress);

                    // Get remaining time
                    timeRemaining = timeInMilliSeconds;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a paused or canceled screen from moving on even if the finish
                // callback still runs.
                if (isPaused || isCanceled) return;
                // Play Whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Play TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(string);
                }

                // Reset progress
                progressBar.setProgress(0);

                // Start next exercise
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so Back from the next exercise doesn't return to this rest screen.
                finishAffinity();
            }
        };
        cdt.start();

        // Close Button
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the quit confirmation and pauses; the dialog's exit option then sets
                // isCanceled and leaves.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused so it can't run out and switch screens while the share
                // chooser is open.
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;
                // Create Share Intent
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Share app
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continue Button
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doing nothing while running keeps a second click from starting a second timer
                // over the first one.
                if (!isPaused) return;
                // Play TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                // Resume GIF Animation
                gifImageView.startAnimation();

                // Resume countdown
                isPaused = false;
                // isCanceled is cleared too, so a timer restarted here isn't cancelled on its
                // first tick.
                isCanceled = false;

                // Countdown time
                long countdownTime = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same label and bar.
                if (cdt != null) {
                    cdt.cancel();
                }
                cdt = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Set countdown number
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set countdown progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The same scale (duration * 10 = 400) as the first timer, so the bar
                            // resumes at the fraction where it stopped.
                            progressBar.setProgress(progress);

                            // Get remaining time
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The same guard as the first timer; this onFinish repeats the first one,
                        // so a change to either must go into both.
                        if (isPaused || isCanceled) return;


                        // Play TTS
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        // Reset progress
                        progressBar.setProgress(0);

                        // Start next exercise
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        //Pause Button
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other pause paths, it only sets the flag; in addition it speaks the
                // pause phrase when voice is enabled.
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;
                // Play TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        //Left Button
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop countdown
                isPaused = true;
                // Both flags are set, so the current timer cancels on its next tick and its
                // onFinish can't also open an exercise.
                isCanceled = true;

                // Play TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name (z89, row 9 of the info dialog) before
                    // going back to MainActivity9.
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }

                // Start previous exercise
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this finishes only this activity, not the whole
                // task stack.
                finish();
            }
        });

        //Right Button
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop countdown
                isPaused = true;
                // This skips the rest of the pause: the timer is stopped for good and the next
                // exercise opens right away.
                isCanceled = true;

                // Play TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }

                // Start next exercise
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // Start the gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused; the timer state is left alone.
        gifImageView.startAnimation();
    }

    // Stop the gif
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // cerrar rutina
    @Override
    public void onBackPressed() {
        // Back doesn't leave directly: it shows the quit confirmation and pauses, just like the
        // close button.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        // Pause countdown
        isPaused = true;
    }

    //region Bottom Banner
    /*
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // addTestDevice marks DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so ad events have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps this from failing if the layout has no banner view.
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
        // Cancelling the timer stops its callbacks from running after the activity is destroyed,
        // where onFinish could otherwise still start MainActivity15.
        if (cdt != null) {
            cdt.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

    //region Clase Dialog Cerrar entrenamiento
    private class DialogCerrarRutina {
        /**
         * An inner (non-static) class, so its listeners can set isCanceled and call finish and
         * startActivity on the enclosing activity.
         */
        private DialogCerrarRutina(Context context) {

            // Custom Alert Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close Button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit Button
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the paused countdown for good, so its callbacks
                    // can't open the next exercise after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Goes back to the workout overview instead of the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno13.class));

                }
            });

            // Continue Button
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // Continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion
}
