/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF read from assets, and a 40-second countdown with a progress bar, and it speaks cues through
 * text-to-speech when the "voz" preference is on. Pause, continue, info, share and close all work
 * through the shared isPaused and isCanceled flags, which the running timer checks on every tick
 * before it cancels itself. timeRemaining keeps the last ticked value so that continuing can start
 * a fresh timer from that point. Both arrows and the end of the countdown leave for a pause
 * screen, and this activity finishes itself each time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Milliseconds left at the latest tick. Only the timers write it and the continue button reads
     * it, so a resume restarts from the last tick, not from the exact moment of pausing.
     */
    private long timeRemaining =0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is also the base of the progress
     * divisor, duration * 10.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every control that halts the exercise sets this flag. The timers only see it on their next
     * tick and then cancel themselves, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer. The continue button replaces it with a new one, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that a late onFinish does not call onCountdownFinish a
     * second time.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Exercise data for this screen, filled once in onCreate. ejercicioNext is the name spoken
     * when moving on to Pause_13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INTENT DE INFO DE LAS CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Info halts both the GIF and the countdown. Nothing here resumes them, so the
                // continue control is needed afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity12.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // An asset path, read through getAssets further down.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        //Aplico el nombre del ejercicio
        TextView tvName = this.findViewById(R.id.titulo);
        tvName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes raw bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Effectively final local copies that the info click listener can capture. The last two
        // shadow the fields of the same name.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String ejercicioGif = this.ejercicioGif;
        String ejercicioVideo = this.ejercicioVideo;


        ImageView ejer12;
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown stays halted while the detail screen is open, and nothing resumes
                // it when the user returns.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" and "pito" switches read below, and every read treats
        // a missing value as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time10 = "40";
        // The string is parsed as seconds, so 40 here becomes 40000 ms for the first timer.
        duration = Integer.parseInt(time10);



        //ANUNCIO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView contiuar = findViewById(R.id.continuar);
        contiuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing it while the timer runs cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Continue the countdown
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                // The old timer is cancelled before its replacement is made, so two timers never
                // update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms starting from the saved remaining time. Its body matches the
                // first timer created at the end of onCreate.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // calculate the remaining time in percentage
                            int progress = (int) ((millisUntilFinished) / (duration * 10));

                            // update the progress bar
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // This can run before ttsManager is visible in source order, but clicks are only
                // delivered after onCreate has created it.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the animation and sets the flag. The running timer notices on
                // its next tick, cancels itself and leaves timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the timer stops and any onFinish that still arrives is
                // ignored before this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String sonidotext = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name. The left arrow
                    // leads to Pause_12, while the right arrow and the end of the countdown lead
                    // to Pause_13.
                    ttsManager.initQueue(sonido + sonidotext);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // A zero transition makes the switch instant, and finish removes this screen so
                // that going back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String sonidotext = ejercicioNext;
                    // Works like the left arrow, but it announces the next exercise and opens
                    // Pause_13, the same target used when the countdown ends.
                    ttsManager.initQueue(sonido + sonidotext);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stays halted while the dialog is open. Its close and continue buttons
                // only dismiss it, so resuming still needs the continue control.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the fixed plain-text string through the system chooser, and the exercise
                // stays paused after returning.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Progress starts at 100 (40000 / 400) and falls toward 0, and the rotation flips which
        // end of the bar empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the listeners are attached, so every speech call from them goes through
        // this one instance, initialised with this activity.
        ttsManager= new TTSManager();
        ttsManager.init(this);

        // calculate the duration of the countdown timer in milliseconds
        long duration = this.duration * 1000;

        // The local duration in milliseconds shadows the field, which is why the tick body refers
        // to MainActivity12.this.duration for the seconds value.
        countDownTimer = new CountDownTimer(duration, 100) {
            // Each tick shows the whole seconds left and sets progress to millisUntilFinished /
            // (duration * 10), the percentage of time remaining. With 40 seconds, 30000 ms gives
            // 30000 / 400 = 75, and 999 ms shows "0" with a progress of 2.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Calling cancel() inside onTick stops further ticks. timeRemaining keeps the
                    // value from the previous tick because this branch does not write it.
                    cancel();
                } else {
                    // update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calculate the remaining time in percentage
                    int progress = (int) ((millisUntilFinished) / (MainActivity12.this.duration * 10));

                    // update the progress bar
                    progressBar.setProgress(progress);


                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Skips the hand-off when the screen was paused or left, so a pause right at the
                // end does not move on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown state is not
        // changed here.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Shared end-of-exercise step. It sets the bar to zero, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with Pause_13 without
     * a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sonido = getResources().getString(R.string.pausa);
            String sonidotext = ejercicioNext;
            ttsManager.initQueue(sonido + sonidotext);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Back opens the close dialog instead of leaving, and it halts the GIF and the countdown in
     * the same way as the close button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the exit confirmation at once. No reference to the dialog
     * is kept, and its three buttons handle everything.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background removes the default dialog frame, so only the
            // custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button cancel = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that a pending onFinish is ignored.
                    // finishAffinity then closes this activity and those below it in the task with
                    // the same affinity, and Clase7ActivityNivel_2 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads one banner request that lists DEVICE_ID as a test device. The listener callbacks are
     * empty, so load results change nothing on screen.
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

    @Override
    public void onResume() {
        // Keeps the banner in step with the activity lifecycle, and onPause below mirrors this
        // call.
        super.onResume();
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
        // Cancels whichever timer is current, so no later tick touches the views of a destroyed
        // screen. The banner is destroyed after that.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
