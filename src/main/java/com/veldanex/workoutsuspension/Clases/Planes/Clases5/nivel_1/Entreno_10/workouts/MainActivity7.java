/*
 * Runs one timed exercise step: it shows the exercise title and a looping GIF, counts down 20
 * seconds with a text readout and a progress bar, and at zero plays a whistle, speaks the next
 * exercise and replaces itself with Pause_15. Every button sets the shared flags isPaused and
 * isCanceled. The running timer reads them on each 100 ms tick and stops itself. timeRemaining
 * keeps the last ticked value, so the continue button can build a new timer that resumes from it.
 * The back and forward buttons jump straight to Pause_7 or Pause_15. Spoken prompts and the
 * whistle depend on the "voz" and "pito" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Set once in onCreate. The name, description and next name come from string resources, and
     * the GIF is an asset file name. The video value is passed unchanged to the detail screen, and
     * ejercicioNext is used only in spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the timer's next tick cancel it and makes onFinish return early.
     * isCanceled is set only when this step is being left: by the back or forward button, or by
     * the dialog's exit button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set. It starts at 0 and is
     * the length of the timer the continue button builds.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info icon pauses the animation and the countdown before opening the dialog. Nothing
        // here resumes them, so the user must tap the continue button afterwards.
        ImageView botoninfo = findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole asset is read into memory. On an IOException the view stays empty and the rest
        // of the screen still sets up.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info-panel listener, holding the values assigned just
        // above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intento = new Intent(MainActivity7.this, DetailActivityClases.class);
                intento.putExtra("titulo", title);
                intento.putExtra("desc", desc);
                intento.putExtra("gif", gifName);
                intento.putExtra("video", videoId);
                startActivity(intento);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds. The timer length (duration × 1000 ms) and the progress divisor
        // (duration × 10) both derive from it, so changing it rescales both.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is ignored unless a pause is active, so tapping during a running
                // countdown does not start a parallel timer. For example, after a pause at 12,400
                // ms left, a tap builds a new 12,400 ms timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long timeToCount = timeRemaining;
                // The old instance is cancelled before it is replaced, so only the new timer
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            // Same scale as the first timer: millis / (20 × 10) = millis / 200, so
                            // 12,400 ms gives 62.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing and cancelling are done by stopping the timer from inside its
                            // own tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // After a pause or a step change, reaching zero must not also advance to
                        // Pause_15.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String announce = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(announce);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String announce = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(announce);
                }
                // Only the flag is set here. The timer stops on its next tick, and timeRemaining
                // keeps the last shown value for the continue button.
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its onFinish cannot also open Pause_15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The R.string.pausa text is joined directly to the current exercise name,
                    // with no separator added here.
                    String announce = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(announce);
                }

                // Going back leads to Pause_7, going forward to Pause_15. finish() removes this
                // screen from the stack, and the zero transition avoids an animation between the
                // steps.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Forward speaks the next exercise name and opens the same Pause_15 screen
                    // that onCountdownFinish opens.
                    String announce = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(announce);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close dialog is shown while the step pauses. Dismissing it with its cross or
                // continue button leaves the step paused.
                new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn flips the side it fills from.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners registered above use ttsManager, but they only run on a tap, and by then
        // this assignment has already happened.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20,000 ms, with a tick every 100 ms.
        long timeToCount = duration * 1000;
        countDownTimer = new CountDownTimer(timeToCount, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated, so 7,300 ms shows "7".
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    // remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // For example, 20,000 ms gives 100 and 7,300 ms gives 36 (7,300 / 200 = 36.5,
                    // truncated).
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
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
        // The GIF restarts whenever the screen becomes visible. The countdown is not touched here,
        // so a paused step stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the step. It opens the same confirm dialog as the close button
     * and pauses.
     */
    @Override
    public void onBackPressed() {
        new MainActivity7.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown ends without being paused or cancelled. It clears the bar, plays the
     * whistle if "pito" is on (default true), announces the next exercise, and moves to Pause_15
     * just as the forward button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String announce = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(announce);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        MainActivity7.this.overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty, so
        // the ad loading or closing changes nothing else on screen.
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
        // Cancelling stops further ticks from reaching this activity's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog at once, and callers do not keep the instance.
     * Because the dialog is cancelable, a back press or an outside tap dismisses it just like the
     * cross.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer and blocks its onFinish. finishAffinity
                    // then closes this screen and the activities below it in the task that share
                    // its affinity, and Clase5Nivel1Entreno10 opens as the new entry.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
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
}
