package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen for one 25-second move of level 1, class 9. When the countdown ends on its own
 * it opens Pause_15. The left button opens Pause_7 and the right button skips to Pause_15. Each
 * button that leaves the screen sets isCanceled first, so a timer still running cannot trigger a
 * second transition.
 */
public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sets the first timer's total (25 × 1000 = 25000 ms) and the
     * progress divisor duration × 10, which keeps the bar on a 0..100 scale for any length.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Boolean to check if the workout is paused
    private boolean isPaused = false;
    /**
     * Replaced by a new instance each time Continue is pressed. The old one is cancelled first, so
     * that only one timer writes timeRemaining and the views.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    // long timeRemaining to store the remaining time
    private long timeRemaining = 0;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity. A new instance would
        // run onCreate again and start a fresh 25-second countdown, since timeRemaining is not
        // saved anywhere.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is shown by its constructor. The workout stays paused until the
                // user presses Continue.
                DialogInfoClases9Nivel1 dialogInfoClases9Nivel1 = new DialogInfoClases9Nivel1(MainActivity7.this);
            }
        });

        // Name, description and next-exercise text all read the same string resource.
        // ejercicioNext is the text spoken when the screen moves on to Pause_15.
        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = this.getResources().getString(R.string.trx_01);

        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);

        // Muestra el nombre del ejercicio
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Carga el GIF del ejercicio desde los assets
        try {
            // The GIF bytes are read from the app assets. If the file cannot be opened, the error
            // is ignored and no animation is shown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The details listener sends these final copies taken here, so later changes to the fields
        // do not reach that intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutDetails = findViewById(R.id.info);
        linearLayoutDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the details pauses the timer. It resumes only through the Continue
                // button, not when the user returns to this screen.
                isPaused = true;
                // Crea un objeto Intent para iniciar la nueva actividad
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

                // Agrega los datos adicionales al Intent
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Inicia la actividad
                startActivity(intent);
            }
        });

        // Preferences for voice and whistle
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("25");

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // continue button
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping Continue while the countdown runs cannot start
                // a second timer or repeat the resume announcement.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, because a new timer that saw it still set would
                // cancel itself on its first tick.
                isCanceled = false;

                // The old timer may not have seen the pause yet, because it only checks the flags
                // on a tick, and isPaused was just set back to false above. Without this cancel it
                // would keep ticking alongside the new one, and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crea una nueva instancia del CountdownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(
                        timeRemaining, // tiempo restante
                        100        // 100 milliseconds
                ) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops this timer directly. It is cancelled on its next
                        // tick, at most 100 ms after isPaused or isCanceled is set, and
                        // timeRemaining keeps the last value shown.
                        if (!isPaused && !isCanceled) {
                            // Update the text of the TextView to show the remaining time in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress of the ProgressBar to show the progress as a percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the CountdownTimer when the workout is paused
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer can reach its end after a pause flag is set but before a tick
                        // has cancelled it. This check keeps that late finish from leaving the
                        // screen while the workout is paused.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Inicia el countdown timer
                countDownTimer.start();
                // Anuncia la reanudación por voz si el usuario lo tiene activado
                if (sharedPref.getBoolean("voz", true)) {
                    // ttsManager is created further down in onCreate, but this listener can only
                    // run after onCreate has returned, so it is set by then.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause button of the workout
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation stops at once. The countdown itself stops only on its next tick
                // after isPaused is set below.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Set the isPaused boolean to true to stop the CountdownTimer
                isPaused = true;
            }
        });

        // Left  button
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself on its next tick, so it
                // cannot reach onFinish and open another screen after this one closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String ejercicioName = MainActivity7.this.ejercicioName;
                    // The announcement is the pause text followed directly by the exercise name,
                    // with no separator added between them.
                    ttsManager.initQueue(text + (ejercicioName));
                }
                // The left button goes back to the Pause_7 screen, while right and the normal
                // finish go forward to Pause_15.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen appear
                // instant. finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right  button
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead cancels the timer the same way the left button does, so the
                // automatic finish does not fire a second transition to Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = MainActivity7.this.getResources().getString(R.string.pausa);
                    final String ejercicioNext = MainActivity7.this.ejercicioNext;
                    ttsManager.initQueue(text + (ejercicioNext));
                }
                // Same destination and same announcement as the automatic finish: the pause text
                // followed by ejercicioNext.
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // close button X
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference to it is kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Share pauses the workout, and returning from the chooser does not resume it.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Get the ProgressBar and TextView from the layout
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it empties in the opposite visual direction as
        // the progress falls from 100 to 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Creates the TTS manager for speech synthesis
        ttsManager = new TTSManager();
        ttsManager.init(this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Start the countdown timer
        countDownTimer = new CountDownTimer(
                duration * 1000, // Total time in milliseconds
                100        // 100 milliseconds
        ) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a pause or cancel flag is set, this timer cancels itself on the next tick.
                // Only timeRemaining survives, for Continue to resume from.
                if (!isPaused && !isCanceled) {
                    // Update the text of the TextView to show the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress of the ProgressBar to show the progress as a percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 25 the divisor is 250, so 25000 ms gives 100, 12500 ms gives
                    // 50, and anything below 250 ms gives 0.
                    progressBar.setProgress(progress);
                    // The last tick seen before a pause is the value the Continue button restarts
                    // from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the CountdownTimer when the workout is paused
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same late-finish guard as in the timer built by Continue.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Start the CountdownTimer
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even if the workout itself is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not call super, so it never closes the screen directly. It opens the exit
        // dialog and pauses the workout, and the timer stops on its next tick.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the timer reaches zero without being cancelled. It plays the whistle and/or
     * speaks the next exercise name, depending on the "pito" and "voz" preferences, which both
     * default to on. It then replaces this screen with Pause_15.
     */
    private void onCountdownFinish()
    {
        // Update the progress of the progress bar to 0
        progressBar.setProgress(0);
        // Play a sound or speech depending on the user's preference
        if (sharedPref.getBoolean("pito", true)) {
            // "pito" was enabled
            SoundPool.playWhistle(getApplicationContext());
        }
        // If voice is enabled in settings, play a voice message
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            final String ejercicioNext = MainActivity7.this.ejercicioNext;
            ttsManager.initQueue(text + (ejercicioNext));
        }
        // Start the next pause screen
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once per onCreate. The listener callbacks are empty, so ad events
     * change nothing on this screen.
     */
    private void setUpBottomBanner() {
        // Requests from the device ID listed here receive test ads.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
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
        // These ad calls are guarded against a null banner because onCreate assigns it only
        // partway through.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Only the banner is paused here. Neither this method nor onStop sets isPaused, so moving the
     * app to the background does not stop the countdown.
     */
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
        // Cancels the timer together with the activity, for example after finishAffinity from the
        // exit dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its buttons can set isCanceled and call finishAffinity and startActivity on
     * this activity. Closing it with the X, Continuar or Back only dismisses it. The workout stays
     * paused until the screen's own Continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                    // Stop the CountdownTimer
                    isCanceled = true;
                    // Every activity in this task is closed before the level screen is started, so
                    // Back from there cannot return into the workout.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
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
