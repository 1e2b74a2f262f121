/*
 * Runs one timed exercise: it shows the exercise title and an animated GIF from the assets, counts
 * down 20 seconds on a text view and a progress bar, then opens Pause_4. Every button and each
 * CountDownTimer share two flags, isPaused and isCanceled. A tick that sees either flag cancels
 * its own timer, and timeRemaining keeps the last unpaused value so the continue button can build
 * a new timer from it. The left and right buttons jump at once to Pause_3 or Pause_4. Voice
 * prompts go through TTSManager when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; public and static, so it can
     * be read without an instance.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise name, description, GIF asset file name and video id, set once in onCreate and
     * copied into final locals for the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken by the right button and by onCountdownFinish before
     * Pause_4 opens.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Countdown length in seconds; it also scales the progress, since duration * 10 is the number
     * of milliseconds per progress step.
     */
    private int duration;

    private ProgressBar progressBar;

    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by every button that interrupts the exercise; the next tick of the running timer sees it
     * and cancels that timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;

    /**
     * Set only when leaving the screen through the left, right or exit button; it makes both
     * onTick and onFinish do nothing, so a late timer cannot trigger a second navigation.
     */
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value, which stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info dialog pauses the countdown the same way the pause button does: the flag makes
        // the next tick cancel the timer, and only the continue button resumes it.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the IOException is swallowed and the screen runs
        // without an animation; the countdown is unaffected.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string parses to 20, so the first timer lasts 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something has paused the exercise, so repeated taps cannot start
                // a second timer beside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    // Cancelling the old timer first keeps two timers from ticking into the same
                    // views.
                    timer.cancel();
                }
                // resume the countdown from where it was paused
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms left gives 100,
                            // 10000 ms gives 50, and the value falls toward 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds either flag set stops this timer; with a 100 ms
                            // interval a pause takes effect within about one tick, and
                            // timeRemaining keeps its previous value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that finishes after a pause or an exit does nothing, so only an
                        // uninterrupted countdown advances to Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice prompts are on by default when the "voz" preference has never been saved.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer itself; setting isPaused lets the next tick cancel it.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick or onFinish still queued on this
                // timer cannot open Pause_4 as well.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The current exercise name is appended directly to the pause phrase, with no
                    // separator.
                    ttsManager.initQueue(text + name);
                }
                // Goes to Pause_3 instead of the following rest screen;
                // overridePendingTransition(0, 0) turns off the transition animation and finish
                // removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the left button: stop the timer first, then announce the next
                // exercise and move to Pause_4.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept; the
                // exercise stays paused after the dialog is dismissed until continue is tapped.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise like the other interruptions.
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
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered but before any of them can run, because
        // clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The progress bar and timer text are looked up just above, before this first timer
        // starts, because onTick writes to both; ticks arrive every 100 ms.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms left shows 19.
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the close dialog
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when a timer runs out while neither flag was set; it plays the optional whistle,
     * announces the next exercise, then moves on to Pause_4 and closes this screen.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        // Same destination as the right button, reached without a tap.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner ad once from onCreate; both listener callbacks are empty.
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
        super.onResume();
        // Resumes the banner that onPause paused; the null check covers calls before the AdView is
        // assigned.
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
        // Cancelling here stops ticks and onFinish after the activity is gone, including when
        // finishAffinity closes it from the dialog.
        if (timer != null) {
            timer.cancel();
        }

        // destruir bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Close prompt built and shown entirely in its constructor; instances are created only for
     * that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContin = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the running timer so it cannot start Pause_4 after the routine has
                    // been left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase5Nivel2Entreno3 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
                }
            });
            // Only dismisses; resuming the countdown still needs the screen's continue button.
            buttonContin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
