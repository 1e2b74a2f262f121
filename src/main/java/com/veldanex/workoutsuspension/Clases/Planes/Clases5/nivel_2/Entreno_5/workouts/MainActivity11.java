/*
 * Drives a 45-second exercise countdown whose state lives in isPaused, isCanceled and
 * timeRemaining. Each tick updates a seconds label and a progress bar while neither flag is set,
 * and otherwise cancels the timer. Continue rebuilds the timer from timeRemaining, while the
 * pause, info, close and back actions only stop the GIF and set isPaused. The left and right
 * buttons and an uninterrupted finish speak a cue if the voz preference is on, then start a pause
 * screen and finish this activity. Only a bottom banner ad is used here, and it is tied to the
 * lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This is one timed exercise screen. It runs a countdown and shows the exercise animation, then
 * moves to Pause_12 when the countdown ends or the user skips ahead. Going back leads to Pause_11.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Every banner request built here passes this value as its test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Created in onCreate before the countdown starts, and used by every spoken cue.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in seconds. It is also the base of the progress divisor, duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Checked by each tick: when true, the tick cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and Salir actions, so a leftover timer cancels itself and its
     * onFinish returns early.
     */
    private boolean isCanceled = false;
    /**
     * The last remaining time recorded by an active tick. It stays 0 until the first tick has run,
     * and Continue restarts from it.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Only forwarded to DetailActivityClases as the video extra.
     */
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so rotation does not recreate the activity and rerun onCreate with a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog pauses the workout, and the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(MainActivity11.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the entire asset into a byte array for GifImageView. If opening fails, the
            // empty catch leaves the view without bytes and startAnimation is skipped.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies of the exercise fields, captured by the info listener and sent as the
        // extras titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imgEjer = findViewById(R.id.ejer11);
        imgEjer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // These preferences are read only for the voz and pito switches, both of which default to
        // on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Configurar duración del countdown
        duration = Integer.parseInt("45");

        //Inicializar anuncio.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so a second timer is never started while one is
                // counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick. For example, pausing when the label read 30
                // leaves about 30000 ms here, and the new timer counts down from that.
                long startTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer in case it has not yet reached a tick that stops
                    // it.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            // With duration 45 the divisor is 450, so 45000 ms maps to 100, 22500
                            // ms to 50 and anything below 450 ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The activity moves on only when the timer expires with neither flag set.
                        // A pause or skip that arrives between the last tick and the finish
                        // suppresses it.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks the resume cue after the timer starts, if voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // Only the flag is set here. The running timer stops itself on its next tick,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer without triggering onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    // The cue appends this exercise's own name to the pause phrase, while the
                    // right button and the finish use ejercicioNext.
                    String n = ejercicioName;
                    ttsManager.initQueue(s + n);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                MainActivity11.this.overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so returning from Pause_11
                // does not land here.
                MainActivity11.this.finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead follows the same path as a normal finish but without the whistle
                // or resetting the bar.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(s + n);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Closing first opens the confirmation dialog. The
                                               // workout stays paused if the user stays.
                                               new DialogCerrarRutina(MainActivity11.this);
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                           }
                                       }
        );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Pauses before leaving for the share chooser, so
                                               // the timer stops on its next tick while the chooser
                                               // is open.
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                               Intent intent = new Intent(
                                                       android.content.Intent.ACTION_SEND);
                                               intent.setType("text/plain");
                                               intent.putExtra(
                                                       android.content.Intent.EXTRA_TEXT,
                                                       "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                                               startActivity(Intent.createChooser(intent,
                                                       "Share with"));
                                           }
                                       }
        );

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite end as progress drops toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and widened: 45 * 1000 gives 45000 ms.
        long startTimeInMillis = duration * 1000;
        // Same tick and finish rules as the timer built by Continue, so pausing and resuming
        // behave the same whichever timer is running.
        countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the workout meanwhile.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only after an uninterrupted countdown. It clears the bar, whistles if pito is on,
     * speaks the pause phrase with the next exercise name if voz is on, then replaces this
     * activity with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(s + n);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        MainActivity11.this.overridePendingTransition(0, 0);
        MainActivity11.this.finish();

    }

    /**
     * Each construction builds and shows a new confirmation dialog, and the instance is not kept.
     * The close and continue buttons only dismiss, leaving the workout paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue= (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Set before leaving so a timer still alive cancels
                                                   // on its next tick. finishAffinity then clears this
                                                   // task's activities, and the workout overview is
                                                   // started.
                                                   isCanceled = true;
                                                   dialog.dismiss();
                                                   finishAffinity();
                                                   startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                                               }
                                           }
            );
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device for the banner. The listener overrides are empty.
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
        // The banner's pause, resume and destroy follow the activity lifecycle. Each call is
        // skipped if the banner view was not found.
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
        // Stops the countdown so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
