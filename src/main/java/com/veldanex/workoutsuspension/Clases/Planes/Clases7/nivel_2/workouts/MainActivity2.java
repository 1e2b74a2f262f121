/*
 * One timed exercise screen in a workout sequence: it shows the exercise title and looping GIF, a
 * 40-second countdown with a numeric label and a progress bar, a bottom ad banner, and optional
 * spoken cues and a whistle. Two flags, isPaused and isCanceled, are shared by every button
 * handler and by the timer callbacks. The handlers set these flags, and each tick or finish
 * callback checks them to stop the timer or skip navigation. When the countdown ends, or the user
 * skips forward, the screen moves to Pause_3. Skipping back moves to Pause_2, and each of these
 * moves closes this screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise values are filled once in onCreate from string resources and constants, then reused
     * by the title, the detail screen extras and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward to Pause_3.
     */
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the workout. A tick that sees it cancels the timer, and
     * finish then skips navigation. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that late timer callbacks do nothing. The continue
     * button resets it.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last remaining time seen by a running tick. The continue button restarts the countdown from
     * this value. It stays 0 if no tick ran before the pause.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn2 = (ImageView) findViewById(R.id.buttonInfoClases);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the workout; resuming needs the continue button.
                new DialogInfoClases7Nivel2(MainActivity2.this);
            }
        });

        Resources res = getResources();
        ejercicioName = res.getString(R.string.z15);
        ejercicioDesc = res.getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = res.getString(R.string.z52);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The GIF is read from assets into memory. If it is missing, the screen runs without
            // animation.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Continue without the animation
        }
        // Final copies let the anonymous listener below put the exercise values into the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final ImageView imageView94 = findViewById(R.id.ejer2);
        imageView94.setImageResource(R.drawable.ic_tool_8);

        LinearLayout datos = (LinearLayout) findViewById(R.id.info);
        datos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the workout, so the timer stops at its next
                // tick instead of finishing in the background.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numDuration = "40";
        // The duration is fixed at 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt(numDuration);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btn3 = (ImageView) findViewById(R.id.continuar);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only has an effect after a pause, which avoids starting a second timer
                // while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled so that only one timer ever drives the label
                    // and the bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing milliseconds by duration*10 gives the percentage left. For
                            // example, with 40 s, 20000 / 400 = 50, counting from 100 at the start
                            // down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer cancelled by a pause or an exit must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz4 = res.getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(voz4);
                }
            }
        });

        ImageView btn4 = (ImageView) findViewById(R.id.pausa);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing does not cancel the timer directly. The next tick, within 100 ms, sees
                // isPaused and cancels it, keeping timeRemaining at its last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz6 = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(voz6);
                }

                isPaused = true;
            }
        });

        ImageView btn5 = (ImageView) findViewById(R.id.left);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set before leaving, so a tick or finish arriving during the
                // transition does nothing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz3 = res.getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The cue joins the pause phrase with the current exercise name, since Pause_2
                    // leads back to this exercise.
                    ttsManager.initQueue(voz3 + ejercicio);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing zero animations switches screens without a transition. finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn6 = (ImageView) findViewById(R.id.right);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz3 = res.getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    // The forward skip announces the next exercise and takes the same Pause_3 path
                    // as a finished countdown.
                    ttsManager.initQueue(voz3 + ejercicio);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn7 = (ImageView) findViewById(R.id.buttonClose);
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing opens the confirm dialog and pauses. Dismissing the dialog does not
                // resume; the continue button must be used.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share action pauses the workout and offers a plain-text message through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the shrinking progress drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown ticks every 100 ms over duration seconds and uses the same pause and
        // cancel rules as the resume timer.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // The GIF restarts whenever the screen becomes visible again, even if the workout is still
        // paused. The timer is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when countdown finishes
     */
    private void onCountdownFinish() {
        // The bar is cleared because the last tick can leave a small non-zero value before finish.
        progressBar.setProgress(0);

        // Both the whistle and the voice cue default to on when the preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            Resources res = getResources();
            String voz3 = res.getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(voz3 + ejercicio);
        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner loads once at creation, and the lifecycle methods below forward resume, pause
        // and destroy to it.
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
        // The banner is null-checked because it is only assigned partway through onCreate.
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
        // Cancelling here stops ticks from touching views, and stops finish from starting Pause_3,
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the workout. Building it shows it right away, and it needs
     * no reference kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops any running timer from advancing. finishAffinity
                    // then clears this task's screens before the plan screen opens.
                    isCanceled = true;
                    dialog2.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog, so the workout stays paused until the
                    // continue button is pressed.
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }
}
