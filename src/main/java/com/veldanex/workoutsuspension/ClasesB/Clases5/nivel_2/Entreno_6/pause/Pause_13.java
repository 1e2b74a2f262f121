/*
 * Runs a 40-second countdown between two exercises of a workout sequence and shows the upcoming
 * exercise's title and looping animation. One shared CountDownTimer drives the timer text and the
 * progress bar. Pausing is cooperative: handlers set isPaused or isCanceled, and the timer cancels
 * itself on its next tick, while timeRemaining keeps the last tick's value so the continue button
 * can start a fresh timer from there. When the timer finishes unpaused, an optional whistle and
 * spoken exercise name play, then MainActivity13 is launched and the task's activities are
 * finished. The left and right buttons jump straight to MainActivity12 or MainActivity13, and the
 * close button and back key open a confirmation dialog that can leave to Clase5Nivel2Entreno6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    // DEBUG
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private AdView mBottomBanner;

    /**
     * Set by every handler that interrupts the countdown; the running timer checks it on each tick
     * and cancels itself, and onFinish returns early while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so a timer still pending neither updates views nor
     * launches MainActivity13.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of the full pause, set to 40 in onCreate; it stays the progress divisor even after a
     * resume starts a shorter timer.
     */
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog stops the animation and flags a pause, so the timer stops on its next
        // tick and only the continue button restarts it.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";

        final TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The animation is read from the app assets as raw bytes; on IOException nothing is shown
        // and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView imageViewEjercicios = findViewById(R.id.ejer13);
        imageViewEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_05);

        // These final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored, so its fill shrinks from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is initialized before the timer starts so that onFinish and the buttons can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, ticking every 100 ms.
        long msInFuture = (duration) * 1000;
        countDownTimer = new CountDownTimer(msInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Calling cancel here, inside the tick, stops further ticks and leaves
                // timeRemaining at the last unpaused value.
                if (!isPaused) {
                    if (!isCanceled) {
                        // Integer division floors the value, so 39950 ms displays as 39.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // This gives the share of the full duration as 0 to 100, for example 20000
                        // / (40 * 10) = 50 and 40000 / 400 = 100.
                        int i = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(i);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or a navigation already took
                // place.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task,
                // whereas the left and right buttons only finish this one.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog without leaving keeps the countdown paused until the
                // continue button is pressed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clearing both flags lets the new timer update views and navigate when it ends.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long msInFuture = timeRemaining;
                // Cancelling first keeps two timers from ticking and both launching MainActivity13
                // when continue is pressed while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is created on every resume; the previous one is cancelled first.
                countDownTimer = new CountDownTimer(msInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (!isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int i = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(i);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as in the first timer; a pause or leave after the resume
                        // blocks navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing does not cancel the timer directly; the flag makes the timer cancel itself
        // within one 100 ms tick.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a running timer cancels itself and its onFinish
                // cannot launch a second screen after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, since this button goes back to
                    // MainActivity12.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise, the same one the finished timer would
                    // announce.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never leaves the screen without the
        // confirmation dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Banner AdMob
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null checks keep these lifecycle calls from failing if the banner view was never
        // assigned.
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
        // Cancelling stops ticks that would otherwise update views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit-confirmation dialog as a side effect of construction; only the
     * buttonSalir button leaves the screen, and the other two just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btn_exit = dialog.findViewById(R.id.buttonCerrar);
            final Button btnOk = dialog.findViewById(R.id.buttonSalir);
            final Button btnCan = dialog.findViewById(R.id.buttonContinuar);

            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that a timer still running cannot
                    // launch MainActivity13 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish only marks the activity for closing, so starting the routine's
                    // activity afterwards still works from the application context.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            btnCan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
