/*
 * Runs one timed exercise of a workout: it shows the exercise title, an animated GIF read from
 * assets and a 45-second countdown, and it opens Pause_14 when the countdown ends. The click
 * handlers and the CountDownTimer share the isPaused and isCanceled flags and timeRemaining.
 * Pausing only sets a flag, the running timer cancels itself on its next tick, and Continue builds
 * a new timer from the last recorded timeRemaining. The left and right arrows leave at once for
 * Pause_13 or Pause_14, while the close button and Back open a confirmation dialog. Voice and
 * whistle cues depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Default preferences, read for the "voz" and "pito" switches; assigned in onCreate before any
     * handler can run.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Created near the end of onCreate; the click handlers use it only when clicked, which is
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicioName is spoken when going back to Pause_13, and ejercicioNext when going on to
     * Pause_14 or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioNext;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Exercise length in seconds; it sets the first timer's length and is the base of the progress
     * percentage.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Registered as the test device on the banner's AdRequest.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * When set, the running timer cancels itself on its next tick and onFinish does not advance;
     * only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the activity is leaving, so a timer still running cannot also open Pause_14.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the most recent active tick; it stays 0 until the first tick and is
     * where Continue restarts from.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, turning the device does not recreate the activity and start the
        // countdown again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise, and it stays paused until Continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name, loaded below and also passed to DetailActivityClases under "gif".
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Final copies so the anonymous info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String Video = ejercicioVideo;
        // If the GIF asset cannot be read, the exception is swallowed: no animation is shown, but
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown as well as the animation.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent toDetailActivityClases = new Intent(MainActivity13.this,
                        DetailActivityClases.class);
                toDetailActivityClases.putExtra("titulo", title);
                toDetailActivityClases.putExtra("desc", desc);
                toDetailActivityClases.putExtra("gif", gifName);
                toDetailActivityClases.putExtra("video", Video);
                startActivity(toDetailActivityClases);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Worked example: 45 seconds gives a first timer of 45000 ms and a progress divisor of 45
        // * 10 = 450.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Loads the banner now; its pause, resume and destroy follow the activity's lifecycle
        // methods below.
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last remaining time recorded by a tick. An
                // earlier timer still running is cancelled first.
                long millis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside onTick also suppresses onFinish, so a paused or
                        // skipped exercise never moves on to Pause_14 by itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Seconds are truncated by integer division, so 44999 ms shows 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the "voz" preference is on, which is the
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String initMsg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initMsg);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String initMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initMsg);
                }
                // The timer is not cancelled here: it sees isPaused on its next tick and cancels
                // itself, so timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick instead of
                // finishing and opening Pause_14 as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String initMsg = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name.
                    initMsg += ejercicioName;
                    ttsManager.initQueue(initMsg);
                }

                Intent toPause1Activity = new Intent(MainActivity13.this,
                        Pause_13.class);
                startActivity(toPause1Activity);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise screen, so Back from Pause_13 does not return
                // here.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String initMsg = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same text that onCountdownFinish speaks.
                    initMsg += ejercicioNext;
                    ttsManager.initQueue(initMsg);
                }

                Intent toPause2Activity = new Intent(MainActivity13.this,
                        Pause_14.class);
                startActivity(toPause2Activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only asks about leaving; setting isPaused below stops the countdown
                // while it is open.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise, the same way the info screens do.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the timer below starts, because its
        // onTick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000; the product is computed in int and then widened to long.
        long millis = duration * 1000;

        // The first timer ticks every 100 ms; its callbacks match the ones in the timer that
        // Continue builds.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Stops the move to Pause_14 if a pause or exit came after the last tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; after the user returns from the detail screen, the
        // countdown stays paused until Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the close dialog and pauses instead of leaving the
        // screen.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being paused or cancelled. It leads to the same
     * Pause_14 screen as the right arrow.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave it slightly above 0.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String initMsg = getResources().getString(R.string.pausa);
            initMsg += ejercicioNext;
            ttsManager.initQueue(initMsg);
        }

        Intent toPause2Activity = new Intent(MainActivity13.this,
                Pause_14.class);
        startActivity(toPause2Activity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a leave-confirmation dialog in its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // user still presses Continue to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first, so any tick that still arrives cancels the timer
                    // instead of advancing.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before Clase6Nivel3Entreno5 is
                    // started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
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

    /**
     * The banner request carries the test device, and both listener callbacks are empty, so ad
     * events never touch the timer or the navigation.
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

        if (mBottomBanner != null) {
            // Resumes and pauses the AdView together with the activity.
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
        if (countDownTimer != null) {
            // Cancelling here stops the timer from calling back into the views of a destroyed
            // activity.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner once the screen is gone.
            mBottomBanner.destroy();
        }
    }
}
