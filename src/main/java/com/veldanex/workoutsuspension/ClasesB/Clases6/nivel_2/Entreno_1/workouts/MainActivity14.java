/*
 * Runs one timed exercise screen of a workout routine. It loads the exercise GIF from assets and
 * counts down 40 seconds with a progress bar and a seconds label. When the countdown ends, or the
 * user skips, it hands off to a pause screen. The shared flags isPaused and isCanceled gate every
 * timer tick: once either is set, the running timer cancels itself on its next tick, and resuming
 * builds a new timer from the saved timeRemaining. Voice prompts through TTSManager and the end
 * whistle are each switched by a boolean preference, "voz" and "pito", both defaulting to on.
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is used both to build the initial timer and as the divisor
     * that scales remaining milliseconds to progress.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise. While true, ticks stop updating the UI
     * and onFinish does not navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves via a navigation button or the close dialog, so a timer still
     * pending cannot trigger a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    
    /**
     * Passed to addTestDevice when building the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Confirmation dialog that is built and shown entirely inside its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the user must press the resume
                    // button to restart the countdown.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise canceled before leaving, so the paused timer's onFinish
                    // returns early instead of opening the next pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task, then opens the
                    // routine's entry screen as the new base.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the exercise; the countdown only restarts through
                // the resume button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno1(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif  = "trx_13.gif";
        ejercicioVideo= "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_14);

        ImageView im = (ImageView)findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream in = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(in);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies of the exercise fields that the click listener below reads when it builds
        // the extras for the detail screen.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView tool = (ImageView) findViewById(R.id.ejer14);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout placeholder = (LinearLayout) findViewById(R.id.info);
        placeholder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent go = new Intent(MainActivity14.this, DetailActivityClases.class);

                go.putExtra("titulo", titleText);
                go.putExtra("desc", descText);
                go.putExtra("gif", gifName);
                go.putExtra("video", videoId);

                startActivity(go);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 40 seconds; the initial timer therefore starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView start = (ImageView)findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only acts after a pause, so a press during a running countdown cannot
                // start a second timer alongside it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long startTime = timeRemaining; // Reanudar desde el tiempo restante guardado

                // Cancels any earlier timer instance before replacing the reference, so two timers
                // never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar los controles de la interfaz de usuario en cada intervalo
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10 = 400, so 40000 ms gives 100 and 20000 ms
                            // gives 50; progress is proportional to the fraction of time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Reached on the first tick after a pause or cancel; the timer stops
                            // itself, and timeRemaining keeps the value from the last live tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Ignores completion of a timer that was paused or canceled, so only an
                        // uninterrupted countdown moves to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }
            }
        });


        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }

                // Setting the flag is enough to stop the countdown: the running timer cancels
                // itself on its next tick, keeping timeRemaining for resume.
                isPaused = true;
            }
        });


        ImageView anterior = (ImageView)findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the current timer neither updates the views nor calls
                // onCountdownFinish after this screen leaves.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    // Announces the current exercise name after the pause prompt, because this
                    // button goes back to the pause screen before this exercise.
                    ttsManager.initQueue(t + ejercicioName);
                }

                Intent go = new Intent(MainActivity14.this, Pause_14.class);

                startActivity(go);
                // Disables the transition animation, and finish() below removes this screen from
                // the back stack so back does not return to a stale timer.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    // Announces the next exercise, matching what onCountdownFinish says when the
                    // countdown ends on its own.
                    ttsManager.initQueue(t + ejercicioNext);
                }

                Intent go = new Intent(MainActivity14.this, Pause_15.class);

                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the bar drains toward the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        // Both views must be assigned before the initial timer below starts, since every tick
        // writes to them.
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered; this is fine because the listeners only run
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000; // Convertir el tiempo en segundos a milisegundos

        // Initial countdown, with the same tick and finish rules as the timer built in the resume
        // listener.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar los controles de la interfaz de usuario en cada intervalo
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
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
        // Starts the GIF whenever the activity becomes visible again; onStop stops it so the
        // animation does not run while the screen is hidden.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the close confirmation dialog and pauses the
        // exercise while the dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from an uninterrupted timer's onFinish. It empties the bar, plays the optional
     * whistle and voice prompt, then moves on to Pause_15 exactly as the next button does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String t = getResources().getString(R.string.pausa);
            ttsManager.initQueue(t + ejercicioNext);
        }

        Intent go = new Intent(MainActivity14.this, Pause_15.class);

        startActivity(go);
        overridePendingTransition(0, 0);
        finish();

    }



    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's two overrides only call
        // their superclass methods.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {super.onResume();
                            // The banner may be null if this runs before onCreate has looked it
                            // up, hence the checks here and in onPause and onDestroy.
                            if (mBottomBanner != null) {
                            mBottomBanner.resume();
                        }
    }

    @Override
    public void onPause() {super.onPause();
                if (mBottomBanner != null) {
                    mBottomBanner.pause();
                }
    }

    @Override
    public void onDestroy() { super.onDestroy(); if (countDownTimer != null) countDownTimer.cancel();
                        if (mBottomBanner != null) {
                        mBottomBanner.destroy();
                    }
    }
}
