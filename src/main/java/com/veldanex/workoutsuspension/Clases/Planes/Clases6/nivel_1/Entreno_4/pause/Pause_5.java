/*
 * Runs a ten-second rest countdown before the next exercise, showing that exercise's name and
 * looping GIF, then whistling, speaking the name and opening MainActivity5. Two flags, isPaused
 * and isCanceled, are read on each timer tick: controls that pause or leave set them, and the next
 * tick cancels the timer. The continue button builds a new timer from the saved timeRemaining. The
 * arrows jump to MainActivity4 or MainActivity5, while the close button and back key open an exit
 * dialog. Whistle and voice prompts each depend on a boolean preference that defaults to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State lives in fields so the anonymous listeners and timer callbacks created in onCreate can
 * read and change it.
 */
public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so this device is registered as a test device when the
     * banner loads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds, and also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; the running timer sees it on its next
     * tick and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, by an arrow or the dialog's exit button, so onFinish
     * does not also open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, used as the length of the replacement timer on
     * continue; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when the left arrow returns to MainActivity4; the others describe
     * the upcoming exercise and feed the title, GIF and detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotating the device does not recreate the activity and rerun
        // onCreate, which would start a new ten-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /* Barra Info */
        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Freezes the countdown while the info dialog is open; resuming is left to the
                // continue button, the only place that clears isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(Pause_5.this);
            }
        });

        /* Barra Info */
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = this.getResources().getString(R.string.z43);  /* nombre del ejercicio */
        ejercicioDesc = this.getResources().getString(R.string.Desc_z43);
        // Asset name read below, also sent to the detail screen as the gif extra.
        ejercicioGif = "z43.gif";  /* nombre del gif */
        ejercicioVideo = "4h8Kr1iYGqs";  /* id del video */
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);


        /* GIF IMAGE */
        try {
            // The whole GIF is read into memory because the view takes a byte array; an
            // IOException is ignored, so the rest of setup, including the countdown, still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        /* Barra Info */
        ImageView icon = (ImageView) findViewById(R.id.ejer5);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        /* Enviar variables */
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String Gif1 = ejercicioGif;
        final String Video1 = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one; on return onStart restarts the GIF,
                // but the timer stays frozen until continue is pressed.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", Gif1);
                intent.putExtra("video", Video1);
                startActivity(intent);
            }
        });

        /* Banner */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is assigned, since setUpBottomBanner uses it directly.
        setUpBottomBanner();


        /* TTS */
        TextView textSpeak = findViewById(R.id.textPausa);
        textSpeak.setText(R.string.preparate);

        ////////////////////////////////////////////////////////////////////////////////////////////
        /* Whistle Tabata */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Contador */
        String Time1 = "10";  // Pausa de Ejercicios
        // Parsed from a fixed string, so duration is always 10 here.
        duration = Integer.parseInt(Time1);  // CONVIERTO EL STRING EN ENTERO

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar appears to fill and empty.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        /* TTS */
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds to milliseconds: 10 * 1000 = 10000 ms, ticking every 100 ms.
        long duration1 = duration * 1000;
        /* Contador */
        countDownTimer = new CountDownTimer(duration1, 100) {

            // Each tick either refreshes the display or, once a pause or exit flag is set, cancels
            // this timer, so a pause takes effect within one interval.
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the activity is being paused
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: at 7350 ms left the label shows 7350 /
                    // 1000 = 7 and progress is 7350 / 100 = 73, so the value falls from 100 to 0
                    // over the ten seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or exited timer must not move on; this guard keeps onFinish from
                // opening the next exercise in that case.
                if (isPaused || isCanceled) return;
                // Start the target activity after the countdown timer completes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Read separately from the whistle preference; with both unset, the whistle plays
                // and the next exercise's name is queued for speech.
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task with
                // the same affinity, so back from MainActivity5 does not return here.
                finishAffinity();
            }
        };
        // Counting starts as soon as the screen is created, not when it resumes.
        countDownTimer.start();
        ////////////////////////////////////////////////////////////////////////////////////////////


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers exit only; dismissing it leaves isPaused set, so the countdown
                // stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share sheet; the countdown is paused first and does not resume when
                // the chooser closes.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Button to continue the workout
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a second press cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                // Resume the countdown timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is needed because the old one cancelled itself; it runs for the
                // saved remainder. Paused at 4300 ms, it counts 4300 down to 0, and since duration
                // still holds 10, progress resumes at 4300 / 100 = 43, where the bar stopped.
                long time = timeRemaining;
                // If pause and continue come within one tick, the old timer never saw isPaused and
                // would keep running beside the new one; cancelling it here prevents two timers.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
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
                        // Same exit sequence as the first timer's onFinish, so both paths end in
                        // MainActivity5 with the same prompts.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Button to temporarily pause the workout
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value continue resumes from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the ticks and blocks onFinish, so leaving by arrow
                // cannot also launch MainActivity5 from the timer.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike onFinish's finishAffinity, so earlier screens stay on the
                // back stack.
                finish();
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Button to skip to the next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Skipping speaks the upcoming exercise name, as onFinish would, but plays no
                // whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so the GIF plays again even when the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /////////////////////////////////////////////////////*Cuadro de Dialogo Cerrar Rutina *///////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {

        /**
         * All work happens in the constructor, which builds, wires and shows the dialog, so
         * callers only create an instance.
         */
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the close icon, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set so the timer's onFinish cannot open the next exercise;
                    // then this screen closes and Clase6Nivel1Entreno4 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        // The test device id is attached before building, then the ad is loaded; the listener
        // callbacks do nothing.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from reaching onFinish and starting MainActivity5
        // after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
