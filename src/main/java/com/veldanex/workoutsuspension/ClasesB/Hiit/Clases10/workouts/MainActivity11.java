/*
 * Runs one timed exercise screen of a HIIT class. It loads the exercise GIF from assets, shows the
 * exercise name, and counts down 40 seconds with a seconds readout and a progress bar. When the
 * countdown ends, it whistles, announces the next exercise by speech and opens the next pause
 * screen. One CountDownTimer field serves both the start-up countdown and every resume, and the
 * isPaused and isCanceled flags stop it: each tick cancels the timer once either flag is set, and
 * onFinish then does nothing. Pause, info, detail, share and close all set isPaused, and the
 * Continue button rebuilds the timer from timeRemaining. The previous and next buttons set both
 * flags before leaving for the neighbouring pause screens. The "voz" and "pito" preferences, both
 * true when absent, switch the spoken cues and the whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Default shared preferences, read at each cue for the "voz" and "pito" switches.
     */
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; the timer runs for duration * 1000 ms, and the progress divisor
     * is duration * 10.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

    /**
     * Set by anything that halts the exercise; a running timer sees it on its next tick and
     * cancels itself, and only the Continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a timer which still reaches onFinish cannot open
     * a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts its new timer from
     * this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Button instructions
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and marks the exercise paused, so the countdown
        // stops at its next tick until Continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases10(MainActivity11.this);
            }
        });

        //Ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        //Proximo ejercicio
        ejercicioNext = getResources().getString(R.string.trx_10);

        final ImageView tool = findViewById(R.id.image);
        tool.setImageResource(R.drawable.clases_b_10);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from the app's assets; if the asset cannot be opened
        // the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Botón para ver detalles
        final String titulo2 = ejercicioName;
        // These final copies are captured by the anonymous listener below, which sends them as the
        // "titulo", "desc", "gif" and "video" extras to the detail screen.
        final String SEventDesc = ejercicioDesc;
        final String SEventGif = ejercicioGif;
        final String SEventVideo = ejercicioVideo;

        final ImageView imgtrx = findViewById(R.id.ejer11);
        imgtrx.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout button = findViewById(R.id.info);
        // Opening the detail screen pauses first, so the countdown does not keep running behind
        // it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity11.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo2);
                detail.putExtra("desc", SEventDesc);
                detail.putExtra("gif", SEventGif);
                detail.putExtra("video", SEventVideo);
                startActivity(detail);
            }
        });

        //Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duracion del ejercicio en segundos
        duration = Integer.parseInt("40");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner loads into mBottomBanner, so the field must be assigned first.
        setUpBottomBanner();

        //Botón continuar
        final ImageView buttonEmpezar = findViewById(R.id.continuar);
        buttonEmpezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, so taps during a running
                // countdown leave that timer alone.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the field is replaced, so two timers never
                // write to the readout at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer runs only for what was left, with the same 100 ms tick as the
                // first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Progress is the percentage of time remaining: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends after a pause or after the screen was left must not
                        // start the finish sequence.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // This spoken cue uses ttsManager, which is created later in onCreate but before
                // any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Botón pausa
        final ImageView buttonPausa = findViewById(R.id.pausa);
        // Pause stops the GIF, speaks and raises the flag; the timer cancels itself on its own
        // next tick, leaving timeRemaining at the last value shown.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //Botón ejercicio anterior
        final ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the countdown neither ticks further nor
                // runs the finish sequence after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }
                // Going back leads to Pause_11, while the next button and a finished countdown
                // lead to Pause_12. overridePendingTransition(0, 0) swaps screens without
                // animation, and finish drops this one from the back stack.
                Intent pauseIntent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón proximo ejercicio
        final ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set for the same reason as on the previous-exercise button: this
                // button and onCountdownFinish both open Pause_12, and a running timer must not
                // open it again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                Intent pauseIntent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog leaves the exercise paused; closing it without leaving does not
                // restart the timer, so Continue must be pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise and hands a plain-text store link to whichever app
                // the user picks in the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Spinner
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite end as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        //Timer
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        // The GIF restarts whenever the screen becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never leaves the screen directly; it opens the
        // close dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside close the dialog. Like the Cerrar and
            // Continuar buttons, this only dismisses it.
            dialog.setCancelable(true); //Optional
            // A transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Leaving raises isCanceled so the paused timer cannot finish into a pause
                    // screen. finishAffinity then closes this activity and those below it with the
                    // same affinity, and Clase10Activity is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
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

    /**
     * Reached only from a timer's onFinish while neither flag is set. It empties the bar, plays
     * the whistle and speaks the next exercise if enabled, then replaces this screen with
     * Pause_12, as the next button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        Intent pauseIntent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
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

    /**
     * The null checks here and below guard the AdView lifecycle calls in case findViewById found
     * no banner in the layout.
     */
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
        // Cancelling the timer on destroy stops ticks that would otherwise still write to this
        // screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
