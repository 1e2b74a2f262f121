/*
 * Drives one timed exercise screen: onCreate loads the exercise texts and GIF, wires the buttons,
 * then starts a CountDownTimer whose ticks update a seconds counter and a progress bar. Pausing
 * works through the shared isPaused and isCanceled flags rather than by stopping the timer
 * directly: the next tick sees a set flag and cancels itself, and onFinish does nothing while
 * either is set. Resuming builds a new timer from timeRemaining, the last value a running tick
 * stored. The routine moves on through onCountdownFinish or the arrow buttons, each starting a
 * pause screen and finishing this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Runs one timed exercise of the routine: a countdown of duration seconds, then on to Pause_8,
 * with side arrows jumping to Pause_7 (back) or Pause_8 (forward).
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Created and initialised near the end of onCreate, before startTimer, because the timer's
     * finish path speaks through it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds; it sets both the starting countdown (duration * 1000 ms)
     * and the progress divisor (duration * 10), so the bar always starts at 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that leaves or interrupts the exercise; a running timer cancels itself
     * on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Holds the current countdown; startTimer and the continue button cancel it before replacing
     * it, and onDestroy cancels it so no tick runs after the activity is gone.
     */
    private CountDownTimer timer;
    /**
     * Set by the arrows and the exit button; the continue button clears it again along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Filled in onCreate; ejercicioNext is the name spoken after the "pausa" string when moving
     * forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Paused first so the countdown stops at its next tick while the info dialog is
                // open.
                DialogInfoClases5Nivel2Entreno14 dialog = new DialogInfoClases5Nivel2Entreno14(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        // Sent to the detail screen as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen continues
        // without GIF bytes.
        try {
            //Get the reference of the Gif.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous info listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds: a 35000 ms countdown and a progress divisor of 350.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToCount = timeRemaining;
                if (timer != null) {
                    // Needed if pause and continue fall within one tick: the old timer has not yet
                    // cancelled itself, and with isPaused false again it would keep ticking next
                    // to the new one.
                    timer.cancel();
                }
                timer = new CountDownTimer(timeToCount, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms left shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on live ticks, so after a pause this holds the time shown
                            // when the pause took effect.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The "voz" preference defaults to true, so speech plays unless it has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)){
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // Only sets the flag; the timer stops itself on its next tick and timeRemaining
                // keeps the last shown value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving so any tick or finish still pending on this
                // timer does nothing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);
                    String ready = ejercicioName;
                    // The pause text and the exercise name are joined with no separator.
                    String speech = pause + ready;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // Removes the transition animation so the swap to the pause screen has no visible
                // change of screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    String speech = pause + nextExercise;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue button on this screen is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Initialize the progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS speach
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Must come after progressBar, textView and ttsManager are assigned, because the timer
        // callbacks use all three.
        startTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible; the countdown stays governed by
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly and instead pauses and asks for
        // confirmation.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Always starts from the full duration and ignores timeRemaining; any existing timer is
     * cancelled first so two never run at once.
     */
    private void startTimer() {
        // Start the countdown
        long timeToCount = duration * 1000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(timeToCount, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
    }

    private void onCountdownFinish() {
        // Forces the bar empty, since the last tick may have run with 350 ms or more left and
        // shown 1 or higher.
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pause = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            String speech = pause + nextExercise;
            ttsManager.initQueue(speech);
        }

        // Finishing after the start keeps this exercise off the back stack once its pause screen
        // is showing.
        Intent i = new Intent(this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before this activity and the others with its
                    // affinity are closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    // Started after finishAffinity so the routine's start screen is what remains.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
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
        // The request is tagged with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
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
        // Forwards the activity lifecycle to the banner; the null check covers the field before
        // onCreate assigns it.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // The timer is cancelled before the banner is destroyed, so no tick touches views after
        // teardown.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
