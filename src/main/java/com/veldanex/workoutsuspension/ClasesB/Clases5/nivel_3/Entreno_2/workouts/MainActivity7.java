/*
 * Runs one timed exercise screen: it plays the exercise's animated GIF, counts down 50 seconds on
 * a seconds label and a progress bar, and can speak cues through TTSManager. onCreate wires all
 * the buttons and then starts a CountDownTimer whose ticks keep timeRemaining current. The pause,
 * info, share and close actions only set isPaused, and the timer cancels itself on its next tick;
 * Continue starts a new timer from timeRemaining. isCanceled marks that the user has left, so a
 * timer that still fires cannot navigate a second time. Left opens Pause_7, while Right or a
 * finished countdown opens Pause_8, and each of these finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * State shared between the click listeners and the timer callbacks is kept in fields, because the
 * anonymous classes created in onCreate run long after that method returns.
 */
public class MainActivity7 extends AppCompatActivity {

    // Data
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the first timer's length (duration * 1000 ms) and the
     * divisor of the progress formula (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;

    // Gif
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, share, close, back and arrow actions, and cleared only by Continue.
     * The timer checks it on each tick and in onFinish, so a pause takes effect within one 100 ms
     * tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the user leaves this exercise through an arrow or the exit dialog. It keeps a
     * timer that still runs, or reaches its end, from opening a second screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts its new timer from
     * this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    // Banner Ads
    private AdView mBottomBanner;

    // Device ID for admob test ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog only sets isPaused, so the running timer stops on its next tick
        // and the user resumes with Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Open the info dialog
                new DialogInfoClases5Nivel3Entreno2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        // Name of the following exercise. It is spoken when the Right button or the end of the
        // countdown moves the user on.
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets into memory in one piece. If the file cannot be
        // opened, the exception is dropped and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final locals let the anonymous info listener capture the values assigned just above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView4 = findViewById(R.id.ejer7);
        imageView4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The shared layout has slots ejer11 to ejer15, and this screen hides all five.
        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);

        ImageView imageView12 = findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);

        ImageView imageView13 = findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);

        ImageView imageView14 = findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);

        ImageView imageView15 = findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 50, so the first timer below runs for 50000 ms.
        duration = Integer.parseInt("50");

        // Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continue btn
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so that the new timer's first tick does not cancel it.
                // Clearing isCanceled also lets its onFinish move on to the next screen.
                isCanceled = false;

                final long remaining = timeRemaining;
                // The earlier timer can still exist if it has not ticked since the pause.
                // Cancelling it here stops it from running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division rounds down, so 49999 ms shows as 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For 50 seconds, duration * 10 is 500, so the value is the share of
                            // time left in percent. For example, 50000 ms gives 100, 25000 ms
                            // gives 50 and 499 ms gives 0.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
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

                // The "voz" preference defaults to true, so cues are spoken unless the user has
                // switched them off.
                if (sharedPref.getBoolean("voz", true)) {

                    final String wordsToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wordsToSpeak);
                }
            }
        });

        // Pause btn
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set here, so timeRemaining keeps the last ticked value for
                // Continue to resume from.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    // Ping Voice - section name
                    final String wordsToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wordsToSpeak);
                }

                isPaused = true;
            }
        });

        // Left btn
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer's next tick and its onFinish do
                // nothing. The timer therefore cannot also open Pause_8 after this button has
                // opened Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Ping Voice - section name
                    final String wordsToSpeak = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the current
                    // exercise's name.
                    ttsManager.initQueue(wordsToSpeak + name);
                }

                // Going back leads to Pause_7, while going forward or running out of time leads to
                // Pause_8. finish() removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right btn
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same two flags as Left, but announces the next exercise's name, as
                // onCountdownFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Ping Voice - section name
                    final String wordsToSpeak = getResources().getString(R.string.pausa);
                    final String name = ejercicioNext;
                    ttsManager.initQueue(wordsToSpeak + name);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close btn
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown first and the exercise is then paused. Closing the
                // dialog with its close or continue button does not resume the timer.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        // Sharing also pauses the exercise, because the chooser opens over this screen. A fixed
        // link is sent as plain text.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final String urlToShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Counter
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end, so it drains from that
        // side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Text to speak
        ttsManager = new TTSManager();
        // The manager is created after the listeners are attached. Those listeners run only on
        // clicks, which come after onCreate returns, so ttsManager is set by then.
        ttsManager.init(this);

        // Started last so that textView, progressBar and sharedPref are all assigned before the
        // first tick uses them. It ticks every 100 ms.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Calling cancel() inside onTick stops further ticks. timeRemaining keeps the
                // value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer that still reaches its end does not advance to the
                // next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible again, even while isPaused is
        // true; the countdown is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so the back action never closes the exercise directly. Instead it
        // opens the same exit dialog as the close button and pauses the exercise.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this class builds and shows the exit dialog; the instance itself is not kept
     * anywhere.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {

            // Dialog
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, it can be dismissed without choosing a button, and
            // the exercise then stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before the activities are cleared, so the paused timer
                    // cannot navigate afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and Clase5Nivel3Entreno2 is then started on its own.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));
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

    /**
     * Runs only when a timer reaches zero without being paused or cancelled. It plays the whistle
     * and announces the next exercise, then moves on to Pause_8.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 before leaving, whatever value the last tick wrote.
        progressBar.setProgress(0);

        // The "pito" preference defaults to true and controls the whistle separately from the
        // voice cues.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Ping Voice - section name
        if (sharedPref.getBoolean("voz", true)) {
            final String wordsToSpeak = getResources().getString(R.string.pausa);
            final String name = ejercicioNext;
            ttsManager.initQueue(wordsToSpeak + name);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds one ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loading and closing have no effect on the exercise.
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

        // The banner is paused and resumed together with the activity; the null check covers a
        // view the layout does not provide.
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
        // Cancelling here stops a running timer from ticking against a destroyed activity or
        // opening Pause_8 after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
