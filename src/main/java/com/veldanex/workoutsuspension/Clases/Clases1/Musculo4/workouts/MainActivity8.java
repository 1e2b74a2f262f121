/*
 * A timed exercise screen that shows the exercise title, loops an animated GIF read from the app's
 * assets and counts down 40 seconds on a text label and a progress bar, with optional spoken
 * prompts and a whistle. Control is shared through the fields isPaused, isCanceled, timeRemaining
 * and currentTimer: the buttons only set the flags, and the running timer notices them on its next
 * tick and cancels itself. The resume button builds a fresh timer from the last recorded
 * timeRemaining. When the countdown ends, or the user steps left or right, the screen opens a
 * pause screen and finishes itself, and a close dialog can leave the routine altogether.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Only the timers' onTick and onFinish read these flags, so setting one stops the countdown at
     * the next tick (within about 100 ms), not at once; onFinish checks them too, so a stopped
     * timer never moves on to the next screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it stays 0 until the first
     * such tick, and the resume button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * The most recently started timer; it is cancelled before a replacement starts and again in
     * onDestroy, so ticks stop once the activity is gone.
     */
    private CountDownTimer currentTimer;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and is also the divisor
     * that turns remaining milliseconds into a percentage.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z31);
        ejercicioDesc = getResources().getString(R.string.Desc_z31);
        ejercicioGif = "z31.gif";
        ejercicioVideo = "DXePV3AtvkU";
        ejercicioNext = getResources().getString(R.string.z35);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty, while the timer and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies of the fields, captured when the screen is created, for the info listener
        // below to put into the intent.
        final String title_ejer = ejercicioName;
        final String desc_ejer = ejercicioDesc;
        final String gif_ejer = ejercicioGif;
        final String video_ejer = ejercicioVideo;

        ImageView ejer_5 = findViewById(R.id.ejer8);
        ejer_5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and coming back does not restart it; the
        // user must press the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title_ejer);
                intent.putExtra("desc", desc_ejer);
                intent.putExtra("gif", gif_ejer);
                intent.putExtra("video", video_ejer);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        ImageView buttonInfo3 = findViewById(R.id.buttonInfoClases);
        buttonInfo3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown in its constructor, so creating it is enough; the
                // countdown stays paused after it is dismissed.
                new DialogInfoClasesM4NoEquip(MainActivity8.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonInit = (ImageView) findViewById(R.id.continuar);
        // Resume: clears both flags first so the new timer's ticks are not cancelled at once, then
        // replaces any current timer with one that runs for the remaining time.
        buttonInit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long duration2 = timeRemaining;

                if (currentTimer != null) {
                    currentTimer.cancel();
                }
                // Same tick logic as the first timer, but its length is whatever was left when the
                // countdown stopped.
                CountDownTimer timer2 = new CountDownTimer(duration2, DateUtils.SECOND_IN_MILLIS / 10) {
                    @Override public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Example: with duration 40 and 20000 ms left, 20000 / 400 gives 50;
                            // integer division makes 39999 ms give 99.
                            int progress2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress2);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                if (currentTimer != null) {
                    currentTimer.cancel();
                }
                currentTimer = timer2;
                timer2.start();
                currentTimer = timer2;

                // Spoken prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            // Pausing only raises the flag; the timer cancels itself on its next tick and
            // timeRemaining keeps the value from the last tick before that.
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            // Going back an exercise: both flags stop the timer and keep its onFinish from also
            // opening a pause screen; the prompt speaks this exercise's name and Pause_8 opens
            // with no transition animation.
            @Override public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            // Going forward: works like the left button but speaks the next exercise's name and
            // opens Pause_9, the same path as a finished countdown minus the whistle.
            @Override public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // These views are assigned after the listeners but before timer1 starts, because every
        // tick writes to them; the rotation flips the bar so it fills from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set up before the timer starts and before any click can run, since the button handlers
        // and onCountdownFinish queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);

        // With duration 40 the first timer runs 40000 ms and ticks every 100 ms.
        long millisInFuture = duration * 1000L;
        long countDownInterval = DateUtils.SECOND_IN_MILLIS / 10;

        CountDownTimer timer1 = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        currentTimer = timer1;
        timer1.start();
        currentTimer = timer1;
    }

    @Override protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even when the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses the countdown and asks through the close dialog
     * instead.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set; it empties the bar, plays
     * the whistle unless the "pito" preference is false, announces the next exercise, then opens
     * Pause_9 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with a test device ID, and the listener callbacks are empty, so
        // loading an ad has no effect on the workout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls on the banner.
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

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or onFinish runs after the activity is destroyed.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the routine; every caller sets isPaused, so the countdown is
     * already stopping while the dialog is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside tap,
            // which has the same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
