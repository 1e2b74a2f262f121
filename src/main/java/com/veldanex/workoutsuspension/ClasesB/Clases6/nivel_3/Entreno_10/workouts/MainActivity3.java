/*
 * Runs one timed exercise step: it shows the exercise name and an animated GIF loaded from the
 * assets, then counts down 20 seconds on a text label and a progress bar. The button handlers and
 * the CountDownTimer callbacks share two flags, isPaused and isCanceled. Once either flag is set,
 * the timer cancels itself on its next tick, and timeRemaining keeps the last ticked value so that
 * continue can build a new timer from it. Reaching zero or pressing right opens Pause_4 and
 * pressing left opens Pause_3, and each of these finishes this activity. Voice and whistle cues
 * follow the "voz" and "pito" preferences, which count as on when missing.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in seconds, set to 20 in onCreate; it sets the first timer's length and is
     * also the divisor base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen (left, right, or exit in the dialog); continue clears
     * it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it starts at 0 and seeds
     * the timer that continue builds.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data for this screen; the name and next values are spoken in voice cues, and the
     * first four values go to the detail screen.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Pauses the exercise before opening the info dialog; play only resumes through the
        // continue button, because that is the only code here that clears isPaused.
        ImageView idImageView = (ImageView)findViewById(R.id.buttonInfoClases);
        idImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView ejercicioImage = (ImageView)findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_06);

        TextView rutinaTitulo = (TextView)findViewById(R.id.titulo);
        rutinaTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and starts it; if the asset cannot be read, the
        // exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies that the anonymous detail-screen listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta = (ImageView)findViewById(R.id.ejer3);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicioInfo = (LinearLayout)findViewById(R.id.info);
        // Pauses the timer, then opens the detail screen with the exercise data under the keys
        // titulo, desc, gif and video.
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Fixed length of 20 seconds, so the first timer runs for 20 000 ms.
        String dura = "20";
        duration = Integer.parseInt(dura);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView idContinuar = (ImageView)findViewById(R.id.continuar);
        // Does nothing unless paused. It cancels any old timer and counts down from timeRemaining;
        // for example, if paused at 12 300 ms left, the new timer starts at 12 300 and the label
        // shows 12.
        idContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, so 9 950 ms left displays as
                            // 9.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percent of the full duration: with duration 20 the
                            // divisor is 200, so 20 000 ms left gives 100 and 10 000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // This guard stops a pause or exit that was set after the final tick from
                        // still moving on to Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Announces the resume unless "voz" is switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String delay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(delay);
                }
            }
        });

        ImageView idPausa = (ImageView)findViewById(R.id.pausa);
        // Only raises the flag; the running timer sees it on its next tick, cancels itself, and
        // leaves timeRemaining at the last value it recorded.
        idPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String delay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(delay);
                }
                isPaused = true;
            }
        });

        ImageView idLeft = (ImageView)findViewById(R.id.left);
        // Goes back to Pause_3 and announces this exercise's name. finish drops this screen from
        // the back stack, and overridePendingTransition(0, 0) removes the switch animation.
        idLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String delay = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(delay + name);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView idRight = (ImageView)findViewById(R.id.right);
        idRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same cancel rule as the left button. Skipping forward goes to Pause_4 and
                // announces the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String delay = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(delay + next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView idCerrar = (ImageView)findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; Dialog.show does not block, so these three steps run
        // one after another without waiting for the user.
        idCerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView idShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers a plain-text share through the system chooser.
        idShare.setOnClickListener(new View.OnClickListener() {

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
        // Rotated 180 degrees, so the bar is drawn mirrored as its value drains from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered, which works because the listeners only use
        // it once clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // create the countdown timer
        final int delay = 1000 * duration;
        // Timer ticks every 100 ms and counts down duration seconds. Pausing or leaving works
        // through flags: the next tick after isPaused or isCanceled is set
        // cancels the timer, so it stops within about 100 ms.
        countDownTimer = new CountDownTimer(delay, 100) {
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
        };
        // Starts counting as soon as the screen is created; no user action is needed for the first
        // run.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, and callers do not keep the
     * instance. The X and continue buttons only dismiss the dialog, so the exercise stays paused
     * until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as canceled so the timer stops, then clears this task's
                    // activities with finishAffinity and opens Clase6Nivel3Entreno10.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class);
                    startActivity(intent);
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the timer reaches zero without being paused or cancelled. It sets the bar to
     * empty, plays the whistle if "pito" allows it, announces the next exercise, then replaces
     * this screen with Pause_4.
     */
    private void onCountdownFinish() {
        // Clears the bar, because the last tick usually leaves a small nonzero value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String delay = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(delay + next);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads a banner request with DEVICE_ID marked as a test device; the listener callbacks are
     * empty, so load and close events have no effect here.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a live timer from calling onCountdownFinish after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
