/*
 * Runs a 65-second rest countdown that drives a numeric label and a rotated progress bar, then
 * whistles or speaks and replaces the whole stack with MainActivity10. Several handlers share
 * mutable state: isPaused and isCanceled are set by the info, detail, share, close, back, pause
 * and skip controls. The active CountDownTimer checks these flags on its next tick and cancels
 * itself. The continue button is the only one that clears isPaused; it rebuilds the timer from
 * timeRemaining, which each unpaused tick updates. The left and right buttons skip straight to
 * MainActivity9 or MainActivity10, while the nested exit dialog returns to Clase7ActivityNivel_1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise started by MainActivity10. It counts down a fixed number
 * of seconds, then opens that exercise, announced by whistle and voice when enabled.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Assigned in onCreate before any listener can run, so the lifecycle methods and click
     * handlers can use it without a null check.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True stops the countdown at its next tick and blocks onFinish. Only the continue button sets
     * it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and by the exit dialog's leave button. The continue button checks
     * only isPaused and resets this flag along with it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by an unpaused tick, and resume starts its new timer
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private TextView textView;
    /**
     * Length in seconds. It is used for the timer length and also as the divisor for the progress
     * percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed to portrait, so no rotation recreates the activity and discards
        // the timer and flags.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown. Closing the dialog does not resume
                // it; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases7Nivel1 dialogInfoClases7Nivel1 = new DialogInfoClases7Nivel1(Pause_10.this);
            }
        });

        // All three names come from the same resource. ejercicio0Name is what the left button
        // speaks.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "S8EtXsz4uhk";

        TextView textTitulo = ((TextView) findViewById(R.id.titulo));
        textTitulo.setText(ejercicioName);

        gifImageView = ((GifImageView) findViewById(R.id.gifImageView));
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = ((ImageView) findViewById(R.id.ejer10));
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and replaces its colour with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Final copies let the anonymous listener below capture the values as they were at setup.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_07);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stays paused after returning from the detail screen. onStart
                // restarts the GIF anyway, but the timer waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // The banner must be looked up first, because setUpBottomBanner calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = ((TextView) findViewById(R.id.textPausa));
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("65");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the decreasing progress value shrink it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // The TTS manager is initialized here, before any timer callback or button can queue
        // speech.
        ttsManager.init(this);

        // The timer is stopped from inside onTick, by way of the isPaused and isCanceled flags.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer runs for 65 × 1000 = 65000 ms with 100 ms ticks. The label shows whole
                // seconds truncated, so 64999 ms displays as "64".
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 = 650 turns milliseconds into a percentage of the
                    // full 65 seconds: 65000 gives 100, 32500 gives 50, 649 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Paused ticks never reach this line, so the value stays at the last time
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A countdown that ends after a pause or skip must not open the next exercise a
                // second time.
                if (isPaused || isCanceled) return;
                // getBoolean defaults to true, so a missing "pito" or "voz" preference counts as
                // enabled.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the earlier screens of this task, so back from
                // MainActivity10 does not return here.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears and the timer pauses. The dialog's close and continue buttons
                // only dismiss it, leaving the timer paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // The chooser lets the user pick the app that receives the plain-text link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A press while the timer is running is ignored, so two timers never run at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too; otherwise a timer restarted after a leave or skip
                // press would cancel itself on its first tick.
                isCanceled = false;

                // Cancelling the earlier timer ensures it cannot keep ticking alongside the
                // replacement.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer resumes from timeRemaining, while progress still divides by the
                // full duration. For example, pausing at 40300 ms resumes at 40300 ms, and the bar
                // continues at 40300/650 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        // This duplicates the first timer's onFinish; a change to the finishing
                        // behaviour must be made in both.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer notices this flag on its next tick, up to 100 ms later, and cancels
                // itself there.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the timer before this screen finishes, so it cannot later open
                // MainActivity10 over the previous exercise.
                isPaused = true;
                // isCanceled blocks both timer callbacks, matching the exit and skip paths.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }

                // Uses finish(), not finishAffinity(), so screens below this one remain in the
                // stack.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are set before leaving so this timer cannot also launch MainActivity10
                // when it ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Reaches the same screen as the countdown finishing, but at once, without the
                // whistle and with finish() in place of finishAffinity().
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused is still true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of the default behaviour of finishing the
        // activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device. The listener below has empty callbacks,
        // so load results change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is resumed and paused along with the activity's own onResume and onPause.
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
        // The current countdown is stopped here so it no longer ticks or finishes once the screen
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * A non-static inner class, so its buttons can set isCanceled and call finish() on this
     * activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Same window setup order as the info dialog: features first, then the layout.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes any still-running timer callback return, so it
                    // cannot open MainActivity10 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // startActivity after finish() still works, because the activity context stays
                    // valid until it is destroyed.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown resumes only through the screen's
                    // own continue button.
                    dialog.dismiss();
                }
            });

            // show() runs from the constructor, so creating a DialogCerrarRutina is enough to
            // display it.
            dialog.show();
        }
    }
}
