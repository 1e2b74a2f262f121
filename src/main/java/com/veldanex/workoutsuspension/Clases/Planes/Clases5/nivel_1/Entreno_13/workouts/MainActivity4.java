/*
 * Runs one timed exercise of a workout: it shows the exercise title, an animated GIF loaded from
 * assets, a 40-second countdown with a progress bar, optional spoken cues and a banner ad. The
 * button listeners and the timer callbacks share the isPaused, isCanceled and timeRemaining
 * fields. Pausing only raises a flag, so the running timer stops itself on its next tick. Resuming
 * builds a new timer from the last stored remaining time. When time runs out, or the user skips
 * forward, the activity opens Pause_5 and finishes; skipping back opens Pause_4, and the close
 * dialog can leave for Clase5Nivel1Entreno13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity{

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by pause, info, share, close and back; only the resume button clears it, and every timer
     * tick checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is being left (skip or exit) so that a pending tick or onFinish does
     * not navigate again; resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds millisUntilFinished from the last tick that ran, and resume starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Countdown length in seconds; the timer uses it in milliseconds and the progress bar derives
     * its percent from it.
     */
    private int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoImage = (ImageView) findViewById(R.id.buttonInfoClases);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The info dialog pauses the exercise in the same way as the pause button but
                // without a spoken cue, so the user must press resume afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno13(MainActivity4.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the step indicators after the fourth one, so this exercise shows the shorter set
        // of icons.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF asset is read fully into a byte array because GifImageView takes bytes; if the
        // asset is missing, the IOException is swallowed and the view stays blank.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes =IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the strings.
        final String titulo_2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return until
        // resume is pressed, even though onStart restarts the GIF.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /////////////////////// DURATION //////////////////////////////////////////////////////////////////
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String duracion = "40";
        // Fixed at 40 seconds, giving a 40000 ms countdown below.
        duration = Integer.parseInt(duracion);

        /////////////////////// BANNER //////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ////////////////////////////////////////////////////////////////////////////////////////////

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Ignores taps while already running, so that a second timer is never started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation(); // play gif
                isPaused = false;
                isCanceled = false;
                // Example: pausing at 23.4 s leaves timeRemaining near 23400, so the new timer
                // counts from there and the bar resumes at about 58 percent.
                long timeToResume = timeRemaining;
                // Cancels the old timer explicitly in case it has not yet cancelled itself through
                // a flagged tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToResume, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags and the timer cancels itself on its next tick;
                        // timeRemaining is not updated on that tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100 and
                            // 20000 ms to 50; the bar is rotated 180 degrees, so it drains from
                            // the other side.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // store remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // This is the only spoken cue that resume gives; ttsManager is already set by
                    // then because onCreate assigns it before any click can arrive.
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Unlike the skip buttons, pausing keeps the activity open and sets only isPaused,
                // so resume can continue from timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView prevButton = (ImageView) findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                isPaused = true;
                // Both flags are raised so that a timer tick arriving before finish takes effect
                // cancels the timer instead of running onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.pausa);
                    String exname = ejercicioName;
                    // The spoken cue joins the pause phrase with the current exercise name,
                    // whereas the forward button and onCountdownFinish announce the next exercise.
                    ttsManager.initQueue(ready+exname);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Passing zero animations makes the switch to the pause screen instant; finish
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.pausa);
                    String exname = ejercicioNext;
                    ttsManager.initQueue(ready+exname);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CLOSE BUTTON
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Constructing the dialog class shows it immediately; the exercise stays paused
                // whichever dialog button is chosen, except exit.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE BUTTON

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        

        // The progress bar, text view and TTS manager are assigned before the first timer starts,
        // because the tick and finish callbacks use them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Stored as long milliseconds: 40 * 1000 = 40000, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first timer follows the same rules as the resume timer, so any flag set by a
                // listener halts it at the next 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store remaining time
                }
            }

            @Override
            public void onFinish() {
                // Guards the case where the user pauses or skips during the final tick window, so
                // that navigation does not happen twice.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility only; it does not change isPaused, so the countdown
        // state is unaffected.
        gifImageView.startAnimation(); // play gif
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // stop gif
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set; it zeroes the bar,
     * optionally whistles and speaks the next exercise, then moves to Pause_5 like the forward
     * button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextEx = ejercicioNext;
            ttsManager.initQueue(pausa+nextEx);
        }
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Inner class, so its listeners can set isCanceled and call activity methods such as
     * finishAffinity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog dismisses it like the close icon does,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before the task's activities are finished, so
                    // no late tick can start the pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activity stack, then reopens the workout plan screen as a
                    // fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the Mobile Ads builder before
        // loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events cause no change in the exercise flow.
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
        // The null checks cover lifecycle calls that could arrive before onCreate has assigned the
        // banner.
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
        // Cancelling here stops the timer from delivering ticks or onFinish to a destroyed
        // activity, including the case where it finishes with no flag set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
