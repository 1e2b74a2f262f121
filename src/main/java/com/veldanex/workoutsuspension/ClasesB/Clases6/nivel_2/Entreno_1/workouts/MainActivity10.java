/*
 * Runs a 40-second timed exercise screen: the GIF from assets, the title, and a countdown that
 * updates a seconds label and a progress bar. Voice and whistle cues follow the voz and pito
 * preferences. Pause, info, share and close set isPaused, and the running timer cancels itself at
 * its next tick. Continue starts a new timer from timeRemaining. Finishing the countdown or
 * pressing right opens Pause_11 and speaks the next exercise, while left opens Pause_10 and speaks
 * this exercise's name. The close dialog's exit clears the task with finishAffinity and starts
 * Clase6Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners and the timer callbacks share the countdown state: two flags, the remaining
 * time and the current timer.
 */
public class MainActivity10 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is halted. The timer callbacks read it to cancel themselves and to
     * skip onCountdownFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the dialog's exit button, and cleared only by continue.
     */
    private boolean isCanceled = false;
    /**
     * Seconds for the countdown. The first timer runs 40 * 1000 = 40000 ms, and the progress
     * divisor is 40 * 10 = 400.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Halts the GIF and the countdown while the info dialog is open. Only continue resumes
        // them.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        // Spoken after the pausa string when moving to Pause_11.
        ejercicioNext = getResources().getString(R.string.trx_09);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the asset bytes into the GIF view. An IOException is ignored, and the screen then
        // runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final locals that the anonymous info listener captures.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video.
                Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String actividad = "40";
        duration = Integer.parseInt(actividad);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned just above, and setUpBottomBanner loads into it.
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps can't stack timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's remaining time. The previous timer is cancelled
                // before the new one is created.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, rounded down: 25999 ms shows 25.
                            textView.setText(String.valueOf(l / 1000L));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Remembered so a later pause and continue can pick up from here.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips moving on if the user paused or left just before the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voz preference defaults to on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer notices it at its next tick and cancels
                // itself, keeping timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags stop the timer. The spoken cue names this exercise rather than the
                // next one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Goes back to the rest screen for this exercise, while the right button and the
                // end of the countdown go to Pause_11.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer before leaving, so its onFinish can't open Pause_11 a
                // second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish ends this screen so it isn't left underneath the rest screen.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses. isCanceled stays false, so continue can
                // resume.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then shares a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half turn draws the fill from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the listeners that use it. Those listeners only run on clicks, after
        // onCreate finishes.
        ttsManager.init(this);

        long millisInFuture = (long) (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                // Cancels itself once a pause or exit is flagged. Otherwise it shows the seconds
                // left and the bar value, for example 10000 ms gives 10000 / 400 = 25.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000L));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity starts again and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the dialog instead of leaving, and pauses meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from a timer's onFinish only when neither flag is set. It zeroes the bar, plays the
     * optional whistle and voice cue, then swaps to Pause_11 with no animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Every banner request registers DEVICE_ID as a test device. The listener below has empty
        // callbacks.
        final AdRequest request = new AdRequest.Builder()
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
        // Keeps the banner paused and resumed in step with the screen.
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
        // Stops any running countdown when the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this object builds and shows the exit dialog. The instance isn't kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it. The exercise then stays paused until continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button volver = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The exit button flags the timer canceled, closes the dialog, ends every activity in
            // this task, then opens the workout overview.
            volver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class);
                    startActivity(i);
                }
            });

            // Only dismisses the dialog. The countdown resumes through the screen's continue
            // button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
