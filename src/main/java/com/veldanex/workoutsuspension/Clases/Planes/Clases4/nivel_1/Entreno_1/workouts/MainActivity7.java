/*
 * Runs one timed exercise screen: it loads the exercise's title, GIF and text, counts down 35
 * seconds on a bar and a seconds label, and on reaching zero replaces itself with Pause_8. The
 * click handlers and the timer callbacks share the isPaused and isCanceled flags. Once a pausing
 * handler sets a flag, the running CountDownTimer cancels itself on its next tick, and from then
 * on only the continuar button starts a new timer, using timeRemaining. The screen is left for
 * Pause_7 (left), Pause_8 (right or the end of the timer), or Clase4Nivel1Entreno1 through the
 * close dialog. The bottom banner ad follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Shows one exercise of the workout with a countdown. Previous leads to Pause_7, next or the end
 * of the timer leads to Pause_8.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Registered as a test device on each ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * The exercise fields are set once in onCreate; the name is spoken by the left button, and
     * ejercicioNext is spoken whenever the screen moves forward to Pause_8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Built only near the end of onCreate; the speaking handlers use it, and they can only run
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Read on every tick, so setting it true stops the countdown within one 100 ms interval and
     * also blocks onFinish; only continuar sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, which all leave the screen, so no late tick
     * can trigger onCountdownFinish after navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a live tick, so it can trail the true remaining
     * time by up to 100 ms; continuar restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation cannot recreate the activity and restart the 35 second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ibInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown stops while the info dialog is open; it only
                // resumes when the user taps continuar.
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(MainActivity7.this);
            }
        });

        // Reset Vars
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk"; // Video ID Youtube
        ejercicioNext = getResources().getString(R.string.z37);

        // Set ViewImage
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed: the GIF view stays empty, but
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Setup Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases reads the extras "titulo", "desc", "gif" and "video", so
                // these keys must match that screen.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it sets the timer length (35 * 1000 ms) and the divisor for the
        // progress value.
        this.duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the timer is running is ignored, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so only one timer updates the
                // bar and label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with the same 100 ms tick; for example,
                // pausing at 20 seconds resumes with about 20000 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished / (35 * 10) maps the remaining time onto 0 to
                            // 100: 35000 ms gives 100, 17500 ms gives 50, and under 350 ms gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling here also skips onFinish, so a paused or left exercise
                            // never moves on to Pause_8 by itself.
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
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // The flag is set after the speech, and the timer stops on its next tick while
                // timeRemaining keeps the last shown value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the screen is swapped, so a tick that arrives before
                // the activity is gone cancels itself instead of also opening Pause_8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity7.this.ejercicioName;
                    ttsManager.initQueue(string + ejercicioName);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // A zero transition makes moving between the exercise and pause screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but it goes forward to Pause_8 and announces the next
                // exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity7.this.ejercicioNext;
                    ttsManager.initQueue(string + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inner class needs an enclosing instance, so it is built with
                // MainActivity7.this.new. Its constructor shows the dialog and the object is not
                // kept.
                MainActivity7.this.new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                // The dialog opens first and the timer is then paused; if the dialog is dismissed,
                // the timer stays stopped until continuar.
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing leaves the app for the chooser, so the countdown is paused rather than
                // left running in the background.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A rotation of 180 degrees flips the bar, so the decreasing progress drains from the
        // opposite edge.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timerDuration = duration * 1000;
        // First run of the countdown: 35 * 1000 = 35000 ms with a tick every 100 ms, started as
        // soon as onCreate reaches this point.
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
        // Only the GIF restarts here, not the timer, so after returning from the detail or share
        // screen the GIF can move while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks for confirmation through the same dialog as the
        // close button.
        MainActivity7.this.new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being paused or cancelled. It clears the bar, plays
     * the whistle and voice if enabled, and replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        // The bar is set to empty whatever value the last tick left on it.
        progressBar.setProgress(0);
        // The whistle and the voice each default to on when their preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity7.this.ejercicioNext;
            ttsManager.initQueue(string + ejercicioNext);
        }
        // The same destination as the right button, so timing out and skipping forward both lead
        // to Pause_8.
        startActivity(new Intent(MainActivity7.this,Pause_8.class));
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from touching the views or starting Pause_8 after
        // the activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialogo cancelar
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, which leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button confirm = (Button) dialog.findViewById(R.id.buttonSalir);
            // Despite its name, buttonContinuar only closes the dialog; the countdown resumes only
            // through the screen's continuar button.
            Button cancel = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the running timer on its next tick so it cannot launch Pause_8 after
                    // leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones beneath it in the task, and
                    // then a fresh Clase4Nivel1Entreno1 is started in their place.
                    finishAffinity();
                    startActivity(new Intent(MainActivity7.this.getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
