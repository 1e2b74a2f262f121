/*
 * Runs one exercise of a timed circuit. onCreate fills the screen with a fixed exercise name, a
 * GIF read from assets and an ad banner, then starts a 20-second countdown whose ticks update a
 * seconds label and a progress bar. The controls never stop a timer directly: they set the shared
 * isPaused and isCanceled fields, and the running timer checks those on each tick. The continue
 * button builds a fresh timer from the last saved timeRemaining. The countdown's end and both
 * arrows speak through TTSManager when the "voz" setting is on, open a pause screen and finish
 * this activity; the exit dialog can instead clear the task and reopen the workout screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: a 20-second countdown that, when it ends, opens Pause_4; the arrows
 * leave early to Pause_3 or Pause_4, and this activity always finishes itself on the way out.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Written by each unpaused tick. onCreate rotates it 180 degrees, so it is drawn mirrored.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left and is written by each unpaused tick.
     */
    private TextView textView;
    /**
     * Built near the end of onCreate, after the listeners that use it are attached. Clicks can
     * only run after onCreate returns, so they always find it set.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by every control that leaves the countdown waiting: info, detail, pause, close, share,
     * back and both arrows. Only the continue button clears it. While it is true, ticks cancel
     * their timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer, either the first one from onCreate or the latest one from continue.
     * Continue cancels it before replacing it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and by the exit dialog's leave button, which all leave this screen.
     * Like isPaused, it makes the running timer cancel itself and blocks onFinish. Continue clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Default shared preferences. Only the "voz" and "pito" switches are read from it, and each
     * defaults to true when never stored.
     */
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds. It is also the base of the progress math, where each
     * percent is duration * 10 ms.
     */
    private int duration;
    /**
     * Stays 0 until the first tick, so pressing continue before any tick starts a zero-length
     * timer that finishes at once and moves on to Pause_4.
     */
    private long timeRemaining = 0;
    /**
     * Handed to the ad request builder in setUpBottomBanner as its test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Assigned in onCreate before onStart runs; onStart and onStop start and stop its animation.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog never clears isPaused, so after it closes the countdown stays
                // stopped until continue is pressed.
                new DialogInfoClases5Nivel3Entreno10(MainActivity3.this);
            }
        });

        // Fixed content for this step. ejercicioName is spoken by the back arrow, and
        // ejercicioNext is spoken by the forward arrow and at the countdown's end.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif  = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        //image
        ImageView imgg = findViewById(R.id.image);
        imgg.setImageResource(R.drawable.clases_b_05);
        //text
        TextView txtt = findViewById(R.id.titulo);
        txtt.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the view. If opening or reading throws,
        // the exception is dropped and the screen carries on without an animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException e) {
        }
        // The detail listener captures these local copies, so the detail screen gets the values as
        // they stand at this point.
        String finalEjercicioName = ejercicioName;
        String finalEjercicioDesc = ejercicioDesc;
        String finalEjercicioGif = ejercicioGif;
        String finalEjercicioVideo = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer3);
        img.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise detail screen with the title, description, GIF asset name and
                // video id as extras. This activity stays underneath and is not finished.
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", finalEjercicioName);
                i.putExtra("desc", finalEjercicioDesc);
                i.putExtra("gif", finalEjercicioGif);
                i.putExtra("video", finalEjercicioVideo);
                startActivity(i);
            }
        });
        // Load settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Default timer duration in seconds
        duration = Integer.parseInt("20");

// seteo anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner uses it without a
        // null check.
        setUpBottomBanner();

//boton continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is ignored while the countdown runs, so a second press cannot start a
                // second timer.
                if (!isPaused) return;
                // Resume countdown
                gifImageView.startAnimation();
                // Clearing the flags before the new timer starts lets its first tick run; the old
                // timer is cancelled just before the new one is built.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;  // Use remaining time as new duration
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer lasts only the time that was left. For example, pausing at
                // 12400 ms left starts a 12400 ms timer, and the bar picks up at 12400 / 200 = 62
                // instead of refilling.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays tied to the full duration rather than the shorter
                            // resumed length, so progress keeps meaning a share of the whole 20 s.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // Update remaining time
                        } else {
                            // Pause or cancel only sets the flags and the timer cancels itself on
                            // its next tick, up to 100 ms later.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Announces the resume only when "voz" is on; the setting defaults to true.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Pause button
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause countdown
                gifImageView.stopAnimation();

                // Pressing pause again queues the spoken prompt again, because this listener does
                // not check isPaused first.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer, so its onFinish cannot also open
                // Pause_4 after this screen has gone to Pause_3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed directly by the current
                    // exercise name, with no separator added here.
                    textToSpeak += ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                // overridePendingTransition(0, 0) right after startActivity removes the switch
                // animation. finish() drops this exercise from the back stack, so pressing back on
                // the pause screen does not return here.
                MainActivity3.this.overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise's name instead of this one's.
                    textToSpeak += ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }

                // Pause_4 is also where onCountdownFinish goes, so skipping forward and waiting
                // out the timer lead to the same screen.
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                MainActivity3.this.overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

// Cerrar Rutina; X
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call DialogCerrarRutina
                new DialogCerrarRutina(MainActivity3.this);
                // The flag set below keeps the countdown stopped while the dialog is open and
                // after it is dismissed, until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


// Compartir; share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share link to app
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser. The countdown
                // stays paused when the user comes back.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize UI components
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS manager
        ttsManager = new TTSManager();
        // The activity itself is passed as the context for text-to-speech.
        ttsManager.init(this);

        // Start countdown
        long millisInFuture = duration * 1000;
        // The first timer is built last in onCreate, after progressBar, textView and ttsManager
        // are assigned. Its ticks write to the first two and its finish speaks through the third.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction: 15900 ms left shows 15, and anything
                    // under 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a duration of 20 the divisor is 200, so 20000 ms gives 100 and 15000 ms
                    // gives 75; the value falls toward 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Update remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen. isPaused is left as it is, so the GIF can move while the countdown still waits
        // for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. isPaused is not set, so a countdown that was running
        // keeps counting while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Call DialogCerrarRutina
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from whichever timer reaches zero uncancelled; it plays the whistle and speaks
     * according to the "pito" and "voz" settings, each on by default, then goes to the same
     * Pause_4 as the next arrow.
     */
    private void onCountdownFinish() {
        // Set explicitly because the last tick can leave the bar above 0.
        progressBar.setProgress(0);

        // Reproduce sound based on settings
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speak text based on settings
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak += ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        MainActivity3.this.overridePendingTransition(0, 0);
        MainActivity3.this.finish();
    }

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device. The listener's callbacks are empty, so
        // load and close events change nothing here.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
        // Forwards the activity lifecycle to the AdView: resume here, pause in onPause and destroy
        // in onDestroy.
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
        // Cancels whichever timer is current, so it cannot update views or start Pause_4 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Callers keep no
     * reference; the dialog lives on through its own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses it, the same as the X button. None of the dismiss paths clear
            // isPaused.
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the timer so it cannot start Pause_4 after the task has been
                    // cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The workout screen Clase5Nivel3Entreno10 is then started
                    // fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
