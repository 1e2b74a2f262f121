/*
 * Runs one timed exercise screen of a suspension-training routine: it shows the exercise title, a
 * GIF animation read from assets, a 35-second countdown with a progress bar and seconds text, and
 * a bottom ad banner. Two flags shared by every click handler and both timer callbacks steer the
 * countdown: isPaused stops ticking until the resume button starts a fresh timer from
 * timeRemaining, and isCanceled marks that the screen is leaving. When the countdown runs out, or
 * the right button is pressed, the screen moves on to Pause_13; the left button goes to Pause_12.
 * Spoken cues and a whistle depend on the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to the ad request in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise data filled once in onCreate; ejercicioNext is the name spoken when moving on to
     * the following exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds; it is also the divisor for the progress value, so the bar
     * starts at 100 for any duration.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the exercise; the next timer tick sees it and cancels
     * that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the screen is leaving (left, right or exit); it makes a running timer cancel
     * itself and its onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running; the resume button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As in the other interrupting handlers, pausing here leaves the countdown stopped
                // after the dialog closes, until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialogInfoClases = new DialogInfoClases6Nivel1Entreno1(MainActivity12.this);
            }

        });



        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ((ImageView) findViewById(R.id.image))
                .setImageResource(R.drawable.clases_b_06);

        ((TextView) findViewById(R.id.titulo))
                .setText(ejercicioName);

        // GifImageView initialize and load resource.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the IOException is dropped and setup carries on with no
        // animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer12))
                .setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The detail screen receives the title, description, GIF file name and
                        // video id; the countdown stays paused when the user comes back.
                        Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length is fixed at 35 seconds.
        int tiempo = Integer.parseInt("35");
        this.duration = tiempo;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView buttonResumir = (ImageView) findViewById(R.id.continuar);
        buttonResumir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping resume during a running countdown changes
                // nothing.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled too, so the new timer's ticks are not cancelled straight away.
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is started from the last saved remaining time. The earlier timer is
                // cancelled first.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms left gives 100, 17500
                            // gives 50, and anything under 350 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or leave stops this timer;
                            // timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String weitertext = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate, before any click can arrive,
                    // so it is set when this runs.
                    ttsManager.initQueue(weitertext);
                }

            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausetext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausetext);
                }

                // Only the flag is set here; the timer itself stops on its next tick.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so the still-running timer cancels itself and
                // cannot call onCountdownFinish after this screen has moved to Pause_12.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausetext = getResources().getString(R.string.pausa);
                    String ejerciciotext = ejercicioName;
                    ttsManager.initQueue(pausetext + ejerciciotext);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the pause screen instant;
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the left button, but it announces and opens the screen for the next
                // exercise, matching what onCountdownFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausetext = getResources().getString(R.string.pausa);
                    String ejerciciotext = ejercicioNext;
                    ttsManager.initQueue(pausetext + ejerciciotext);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor shows the dialog itself; the reference is not used afterwards.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                MainActivity12.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        // Set up the progress bar
        this.progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it fills and empties from the opposite end.
        this.progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // 35 seconds becomes 35000 ms; the tick logic that follows is the same as in the resume
        // timer.
        long milis = this.duration * 1000;  // convert to milliseconds

        countDownTimer = new CountDownTimer(milis, 100) {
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
                // Reached only if the countdown ran out with no pause or leave in between.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, for example on return from the
        // detail screen; isPaused is not changed, so the countdown stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; it writes the outer
     * activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown waits for the resume button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown path, clears the task's activities, then opens
                    // Clase6Nivel1Entreno1 as the new screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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

    /**
     * Called only from a timer's onFinish: empties the bar, whistles if "pito" is on, announces
     * the next exercise if "voz" is on, then replaces this screen with Pause_13 without animation.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);

        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (this.sharedPref.getBoolean("voz", true)) {
            String pausetext = getResources().getString(R.string.pausa);
            String ejerciciotext = ejercicioNext;
            ttsManager.initQueue(pausetext + ejerciciotext);
        }

        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener callbacks are empty, so
        // load and close events trigger nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // The banner is forwarded resume, pause and destroy in step with the activity lifecycle,
        // each behind a null check.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks and onFinish from touching views or starting a screen after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
