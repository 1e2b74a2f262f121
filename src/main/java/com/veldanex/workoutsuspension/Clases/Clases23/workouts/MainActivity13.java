/*
 * Runs one timed step of an exercise routine. It shows the exercise title, plays the exercise's
 * animated GIF from the app assets and counts down fifty seconds with a text readout and a
 * progress bar. The shared flags isPaused and isCanceled control everything: the button handlers
 * set them, and each timer tick checks them and cancels its own timer. timeRemaining keeps the
 * last ticked value so the continue button can build a fresh timer from it. When the countdown
 * ends while neither flag is set, onCountdownFinish can whistle and speak the next exercise's
 * name, then replaces this screen with Pause_14; the left and right arrows go straight to Pause_13
 * or Pause_14.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Registered as a test device on the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in seconds. It sets the first timer's length (duration * 1000 ms) and is the
     * divisor for progress, so changing it rescales both.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set when the step is being left, through the arrows or the exit dialog. onTick and onFinish
     * both check it, so a timer still running cannot update views or navigate after that.
     */
    private boolean isCanceled = false;
    /**
     * True whenever the countdown should stand still. The pause controls do not cancel the timer
     * directly; its next onTick sees this flag and cancels, at most one 100 ms tick later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue handler starts
     * its new timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is the portrait orientation constant, so this screen stays in portrait.
        setRequestedOrientation(1);
        setContentView(R.layout.activity_clase_ejercicio);
        this.ejercicioName = getResources().getString(R.string.z23);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z23);
        this.ejercicioGif = "z23.gif";
        this.ejercicioVideo = "hovRGLJPQtU";
        String siguiente = getResources().getString(R.string.z20);
        this.ejercicioNext = siguiente;
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_23);
        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is caught and nothing else happens; the
        // countdown below still starts.
        try {
            this.gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(this.ejercicioGif)));
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Copied into finals so the anonymous click listener can pass them as extras to the detail
        // screen.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity13.this.gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it resumes only through the
                // continue control once the user returns.
                MainActivity13.this.isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity13.this.startActivity(intent);
            }
        });
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 50 seconds, parsed from a string literal into the int 50.
        this.duration = Integer.parseInt("50");
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity13.this.gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;
                // The GIF is stopped and isPaused is set, so the countdown halts at its next tick
                // while this dialog is open.
                new DialogInfoClases23NoEquip(MainActivity13.this);
            }
        });
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner once per activity; onPause, onResume and onDestroy below pause, resume
        // and destroy the AdView.
        setUpBottomBanner();
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only when paused, so pressing it while the timer runs cannot start a second
                // timer.
                if (!isPaused) return;
                MainActivity13.this.gifImageView.startAnimation();
                MainActivity13.this.isPaused = false;
                MainActivity13.this.isCanceled = false;
                // Cancelling the old timer first leaves only one live timer writing timeRemaining
                // and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time, not the full duration. For example,
                // pausing at 32,400 ms restarts a 32.4 s countdown.
                countDownTimer = new CountDownTimer(MainActivity13.this.timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (MainActivity13.this.isPaused || MainActivity13.this.isCanceled) {
                            cancel();
                            return;
                        }
                        MainActivity13.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                        MainActivity13.this.progressBar.setProgress((int) (millisUntilFinished / ((long) (MainActivity13.this.duration * 10))));
                        MainActivity13.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        MainActivity13.this.onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on by default when the "voz" preference has never been set.
                if (MainActivity13.this.sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity13.this.getResources().getString(R.string.sn_weiter);
                    MainActivity13.this.ttsManager.initQueue(s);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer keeps running here; it cancels itself on its next tick once isPaused
                // is true.
                MainActivity13.this.gifImageView.stopAnimation();
                if (MainActivity13.this.sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity13.this.getResources().getString(R.string.sn_pause);
                    MainActivity13.this.ttsManager.initQueue(s);
                }
                MainActivity13.this.isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags keeps any pending tick or finish callback from navigating
                // again after this handler has started Pause_13.
                MainActivity13.this.isPaused = true;
                MainActivity13.this.isCanceled = true;
                if (MainActivity13.this.sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity13.this.getResources().getString(R.string.pausa);
                    MainActivity13.this.ttsManager.initQueue(s + MainActivity13.this.ejercicioName);
                }
                // The left arrow leads to Pause_13, while the right arrow and normal completion
                // both lead to Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(intent);
                // Passing zero for both animations makes the switch instant, and finish removes
                // this step from the back stack.
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity13.this.isPaused = true;
                MainActivity13.this.isCanceled = true;
                if (MainActivity13.this.sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity13.this.getResources().getString(R.string.pausa);
                    MainActivity13.this.ttsManager.initQueue(s + MainActivity13.this.ejercicioNext);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(intent);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and this step is paused while it
                // is open.
                new DialogCerrarRutina(MainActivity13.this);
                MainActivity13.this.gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity13.this.gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity13.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts; the handlers that use it run
        // only on clicks or timer callbacks, which come later.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // 50 seconds becomes 50,000 ms, and the timer ticks every 100 ms.
        long millisInFuture = (long) (this.duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving cancels this timer from inside its own tick, leaving
                // timeRemaining at the last value shown.
                if (MainActivity13.this.isPaused || MainActivity13.this.isCanceled) {
                    cancel();
                    return;
                }
                // Integer division shows whole seconds remaining; for example, 49,950 ms shows 49.
                MainActivity13.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Progress counts down from 100 to 0. The divisor is duration * 10 = 500, so
                // 50,000 ms gives 100, 25,000 ms gives 50 and 400 ms gives 0.
                MainActivity13.this.progressBar.setProgress((int) (millisUntilFinished / ((long) (MainActivity13.this.duration * 10))));
                MainActivity13.this.timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // A countdown that reaches zero after the user paused or left does not navigate.
                if (isPaused || isCanceled) return;
                MainActivity13.this.onCountdownFinish();
            }
        }.start();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown flags are
        // not changed here.
        this.gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave directly; it pauses the step and asks for confirmation through the
        // exit dialog.
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0, because the last tick before finishing may have left it above 0.
        this.progressBar.setProgress(0);
        // The whistle preference "pito" is also on by default.
        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (this.sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            this.ttsManager.initQueue(s + this.ejercicioNext);
        }
        // Completion advances to Pause_14, the same screen the right arrow opens.
        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        this.mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog entirely inside its constructor, so callers
     * only create it and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is the no-title window feature; the transparent background leaves the visible
            // shape to the custom layout.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ((ImageView) dialog.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled keeps a pending timer callback from opening a pause
                    // screen after the user chose to exit to the routine screen.
                    MainActivity13.this.isCanceled = true;
                    Intent i = new Intent(MainActivity13.this.getApplicationContext(), Clase23Activity.class);
                    MainActivity13.this.startActivity(i);
                    dialog.dismiss();
                    MainActivity13.this.finish();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {
                // Continue only closes the dialog. isPaused stays true, so the countdown waits for
                // the on-screen continue control.
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
