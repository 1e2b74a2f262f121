/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and animated
 * GIF, counts down 35 seconds on a text view and progress bar, then hands off to a rest screen.
 * Pause, info, share and close actions set isPaused, and the running CountDownTimer checks that
 * flag on each tick and cancels itself. The continue button builds a new timer from the saved
 * timeRemaining. isCanceled marks that the screen is being left, so a late onFinish does nothing.
 * Spoken cues go through TTSManager and a whistle through SoundPool, gated by the "voz" and "pito"
 * preferences, which default to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class MainActivity8 extends AppCompatActivity {

    /**
     * Counts down toward zero; setRotation(180) below makes it visually drain from the other side.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until the end of onCreate, after every click listener that speaks has been
     * registered.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; also the divisor base for the progress math in both timers.
     */
    private int duration;

    /**
     * Shared by all listeners and both timers: when true, the next tick cancels the running timer
     * instead of updating the UI.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so neither tick nor finish acts once navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button resumes from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the animation and sets isPaused before showing the dialog, so the timer
                // halts on its next tick; resuming needs the continue button.
                new DialogInfoClases12(MainActivity8.this);
            }
        });


        // Ejercicio actual variables
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file name read into bytes below, and also passed on to the detail screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Siguiente ejercicio variable
        ejercicioNext = getResources().getString(R.string.trx_01);

        // background
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // assets to rawbytes
        try {
            // Loads the whole GIF from assets into memory; if the asset cannot be opened, the
            // exception is swallowed and the view simply shows nothing.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagenHerramienta = findViewById(R.id.ejer8);
        imagenHerramienta.setImageResource(R.drawable.ic_tool_8);

        // Boton de información adicional
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Pauses the workout before opening the detail screen with title, description, GIF name
        // and video id as extras.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Start the new activity.
                startActivity(intent);
            }
        });

        // OPCIONES
        //Preferencias de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // TIMER
        duration = Integer.parseInt("35");

        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes a paused countdown by replacing the timer, since the timer canceled itself when
        // it saw isPaused.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps cannot start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, pausing with 20400 ms left resumes a fresh timer of 20400 ms,
                // showing 20 seconds again.
                long time = timeRemaining;
                // Cancels any earlier timer first so two timers never tick at once and write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // start timer
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer: update while running, otherwise
                        // cancel this timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the hand-off if the user paused or left just as time ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Announces the resume through the speech queue when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
        });

        // Only sets the flag; the timer keeps running until its next tick (within 100 ms) sees
        // isPaused and cancels itself.
        ImageView buttonPasue = findViewById(R.id.pausa);
        buttonPasue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so any pending tick or finish of this timer
                // does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String speak = pausa + ejercicioName;
                    ttsManager.initQueue(speak);
                }

                // Goes to the rest screen for the previous step, with no transition, and finishes
                // this screen so it is not left on the back stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips ahead: announces the next exercise and opens the same rest screen that a natural
        // finish opens.
        ImageView buttonSiguienteEjercicio = findViewById(R.id.right);
        buttonSiguienteEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String speak = pausa + ejercicioNext;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //BUTTON WHIT DIALOG
        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the workout while it is shown.
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON FOR SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Initialize progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped by 180 degrees so the decreasing progress drains from the opposite side.
        progressBar.setRotation(180);
        // Initialize text view
        textView = (TextView) findViewById(R.id.timer);
        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // timer duration
        int timerDuration = duration * 1000; // convert to milliseconds
        // start timer
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, shows whole seconds left (35000 ms shows 35, 999 ms shows 0),
                // updates the bar and records timeRemaining for a later resume.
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
                // A natural finish proceeds only when neither paused nor canceled.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible, even if the countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the animation while the screen is hidden; the countdown itself is not paused here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //METODO PARA EL BOTON BACK
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation and pauses like the close
        // button.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from onFinish of a timer that was neither paused nor canceled; moves to the rest
     * before the next exercise.
     */
    private void onCountdownFinish() {

        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        // Plays the whistle on the application context so it is not tied to this activity, which
        // finishes just below.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String speak = pausa + ejercicioNext;
            ttsManager.initQueue(speak);
        }

        // Same target as the right arrow, so skipping and finishing lead to the same next screen.
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and loads the banner request; the listener callbacks are empty and change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    // BANNER FOR RESUME APP
    public void onResume() {
        // Forwards the activity lifecycle to the banner so it resumes with the screen.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }


    // BANNER FOR PAUSED APP
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    // BANNER FOR CLOSE APP
    public void onDestroy() {
        // Cancels the timer so no tick or finish runs against a destroyed activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }



    // DIALOGO PARA CERRAR
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog on construction; callers create it only for this
         * side effect.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and the workout stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCloseDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the workout as left so the timer's callbacks do nothing during the
                    // transition.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the same task, then starts
                    // the class screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Close and continue both only dismiss; continuing the countdown still needs the
            // continue button since isPaused stays true.
            dialog.show();
        }
    }
}
