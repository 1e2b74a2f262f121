/*
 * Runs one timed exercise as a 40-second countdown screen, showing its name, a GIF from assets, a
 * progress bar and a seconds label. The click handlers and each CountDownTimer share isPaused,
 * isCanceled and timeRemaining. Handlers that interrupt only raise the flags, and the running
 * timer cancels itself on its next tick, keeping the last remaining time for Continue. When the
 * countdown ends, the screen moves on by itself to Pause_4 and announces the next exercise. The
 * right button does the same at once, and the left button goes to Pause_3. Only banner ads are
 * loaded here.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
private TTSManager ttsManager = null;
private SharedPreferences sharedPref;
private GifImageView gifImageView;
/**
 * Countdown length in seconds. It sets the first timer's start (duration * 1000 ms) and the
 * progress divisor (duration * 10).
 */
private int duration;
/**
 * Raised by every handler that covers or leaves the exercise, and cleared only by Continue. A
 * timer that sees it on a tick cancels itself.
 */
private boolean isPaused=false;
private CountDownTimer countDownTimer;
/**
 * Raised when the screen is being left. It stops a running timer on its next tick, and onFinish
 * also checks it before moving on.
 */
private boolean isCanceled=false;
/**
 * Milliseconds left at the last unpaused tick; Continue builds its new timer from this value.
 */
private long timeRemaining = 0;
private TextView textView;
private ProgressBar progressBar;
        private AdView mBottomBanner;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioDesc;
        String ejercicioName;
        /**
         * Name of the following exercise, spoken after R.string.pausa by the next button and when
         * the countdown ends.
         */
        String ejercicioNext;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
// Lock screen orientation to portrait
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);
    ImageView info = (ImageView) findViewById (R.id.buttonInfoClases);
    info.setOnClickListener(new View.OnClickListener() {
        @Override       public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused=true;

            new DialogInfoClases5Nivel3Entreno12(MainActivity3.this);
        }
    });
    /** Get resumen summary */
    ejercicioName = getResources().getString (R.string.z78);
    ejercicioDesc = getResources().getString (R.string.Desc_z78);
    ejercicioGif = "z78.gif";
    ejercicioVideo = "P4JLDGwpY1w";
    // Read from R.string.z01; it is only spoken, never shown on this screen.
    ejercicioNext = getResources ().getString (R.string.z01);// Display milestone image
    ImageView image = (ImageView) findViewById (R.id.image);
    image.setImageResource(R.drawable.clases_05);
    TextView nameExercise = (TextView) findViewById (R.id.titulo);
    nameExercise.setText(ejercicioName);
    gifImageView = ( GifImageView ) findViewById (R.id.gifImageView);
    /** GIF importing from assets */
    InputStream inputStream = null;
    try {
        // The whole GIF asset is read into a byte array. On an IOException the error is swallowed
        // and the screen runs without animation, while the countdown below still starts.
        inputStream = getAssets ().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch ( IOException e ) { }
    // Final copies so the anonymous listener below can capture them; they become the detail
    // screen's extras.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v=ejercicioVideo;
    ImageView ejer3 = (ImageView) findViewById (R.id.ejer3);
    ejer3.setImageResource(R.drawable.ic_tool_8);
    /**Click ejercicio_info */
    LinearLayout summary = (LinearLayout) findViewById (R.id.info);
    summary.setOnClickListener (new View.OnClickListener () {
        @Override public void onClick (View view) {
            gifImageView.stopAnimation();
            // The detail screen opens on top of this one. On return, onStart restarts only the
            // GIF, so the countdown stays paused until Continue.
            isPaused=true;
            Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity (intent);
        }
    });
    /** get user preferences */
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Fixed at 40 seconds, so the first timer starts at 40000 ms and progress is remaining ms /
    // 400.
    duration = Integer.parseInt("40");
       /*Google Ads initialize*/
               mBottomBanner = (AdView) findViewById (R.id.av_bottom_banner);
        setUpBottomBanner();

/**button continue*/
    ImageView cont = (ImageView) findViewById (R.id.continuar);
    cont.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // A new timer starts from the last remaining time saved by whichever timer ran before.
            // That older timer is cancelled first, so at most one timer keeps updating the views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // If the pause came with 12345 ms left, the new timer starts from 12345 ms. The label
            // then shows 12 and the bar 12345 / 400 = 30.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf((millisUntilFinished / 1000)));
                        int timeProgress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress((timeProgress));
                        // Updated only on unpaused ticks, so after a pause it holds exactly the
                        // value the next Continue resumes from.
                        timeRemaining = millisUntilFinished;
                    }else {
                        cancel();
                    }
                }
                public void onFinish() {
                    // The guard keeps a paused or abandoned timer from navigating if it reaches
                    // its end anyway.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
            // The "voz" preference defaults to true when never set, so the cue plays unless the
            // user turned it off.
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources ().getString (R.string.sn_weiter);
                ttsManager.initQueue(text);
            }
        }
    });
    /**button pause*/
    ImageView paus = (ImageView) findViewById (R.id.pausa);
    paus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources ().getString (R.string.sn_pause);
                ttsManager.initQueue(text);
            }
            // Only the flag is set. The running timer sees it on its next tick and cancels itself,
            // leaving timeRemaining at its last value.
            isPaused=true;
        }
    });
    /**button back*/
    ImageView left = (ImageView) findViewById (R.id.left);
    left.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Both flags go up before leaving, so the timer stops on its next tick and cannot also
            // start Pause_4.
            isPaused=true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources ().getString (R.string.pausa);
                // The spoken cue names this exercise, and the app then moves to Pause_3. The next
                // button names the following exercise and moves to Pause_4.
                String ejerName = ejercicioName;
                ttsManager.initQueue(text+ejerName);
            }
            Intent start = new Intent(MainActivity3.this, Pause_3.class);
            startActivity(start);
            // Pause_3 replaces this screen without a transition animation, and finish removes this
            // activity instead of keeping it underneath.
            overridePendingTransition (0, 0);
            finish ();
        }
    });
    /**button next*/
    ImageView right = (ImageView) findViewById (R.id.right);
    right.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The flags are raised first so the countdown cannot open Pause_4 a second time while
            // this handler is leaving.
            isPaused=true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources ().getString (R.string.pausa);
                String nextExercise = ejercicioNext;
                ttsManager.initQueue(text+nextExercise);
            }
            // Same destination and spoken text as onCountdownFinish, so tapping next simply ends
            // the exercise early.
            Intent start = new Intent(MainActivity3.this, Pause_4.class);
            startActivity(start);
            overridePendingTransition (0, 0);
            finish ();
        }
    });
    ImageView close = (ImageView) findViewById (R.id.buttonClose);
    close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Continue does nothing while the countdown runs, so only one timer counts down.
            new DialogCerrarRutina (MainActivity3.this);
            gifImageView.stopAnimation();
            // The dialog shows itself from its constructor. Pausing keeps the countdown stopped
            // while it is open, and afterwards until the screen's Continue is tapped.
            isPaused = true;
        }
    });
    ImageView share = (ImageView) findViewById (R.id.buttonShare);
    share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // Sharing pauses the exercise like the other interruptions, then sends the app's store
            // link as plain text through a chooser.
            isPaused = true;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType ("text/plain");
            String shareBody1 = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody1);
            startActivity(Intent.createChooser (intent, "Share with"));
        }
    });
    /********TEXTVIEW PROGRESSBAR COUNTDOWN********/
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotated 180 degrees so the fill is drawn from the opposite end as the remaining time drops.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);
    // Created after the click listeners are set. This is enough because clicks arrive only after
    // onCreate returns, and every speaking handler relies on it.
    ttsManager = new TTSManager();
    ttsManager.init(this);
    // textView and progressBar are found just above because every tick writes to them. For
    // example, 25000 ms left shows 25 and sets the bar to 25000 / 400 = 62.
    countDownTimer = new CountDownTimer((duration*1000), 100) {
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf((millisUntilFinished / 1000)));
                int timeProgress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress((timeProgress));
                timeRemaining = millisUntilFinished;
            } else {
                cancel();
            }
        }
        public void onFinish() {
            // Only a run that was never paused or abandoned reaches onCountdownFinish and moves on
            // to Pause_4.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
        }
    }.start();
}
@Override
protected void onStart() {
    super.onStart();
    // Restarts only the GIF; the countdown resumes only through Continue.
    gifImageView.startAnimation();
}
    @Override
    protected void onStop(){
        super.onStop();
        // The GIF stops whenever the screen is no longer visible.
        gifImageView.stopAnimation();
    }
@Override
public void onBackPressed() {
    // Back never leaves directly. It opens the close dialog and pauses, and only the dialog's exit
    // button leaves the routine.
    new DialogCerrarRutina (this);
    gifImageView.stopAnimation();
    isPaused = true;
}
/**
 * This runs when a countdown reaches zero without being cancelled. It resets the bar, plays the
 * whistle and the spoken cue if their preferences allow (both default to on), then replaces this
 * screen with Pause_4.
 */
private void onCountdownFinish() {
    progressBar.setProgress (0);
    if (sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle (getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
        // The cue is R.string.pausa joined directly to the next exercise's name, the same text the
        // next button speaks.
        String text = getResources ().getString (R.string.pausa);
        String nextExercise = ejercicioNext;
        ttsManager.initQueue(text+nextExercise);
    }
    Intent continuar = new Intent(this, Pause_4.class);
    startActivity(continuar);
    // The swap to Pause_4 has no animation, and the finished activity's onDestroy cancels whatever
    // timer is stored.
    overridePendingTransition (0, 0);
    finish ();
}
private void setUpBottomBanner () {
    // Each banner request marks DEVICE_ID as a test device. Both listener callbacks are empty, so
    // the ad's loading does not affect the exercise.
    final AdRequest adRequest = new AdRequest.Builder ()
            .addTestDevice(DEVICE_ID)
            .build ();

    mBottomBanner.loadAd (adRequest);
    mBottomBanner.setAdListener (new AdListener () {
        @Override
        public void onAdLoaded () {

        }

        @Override public void onAdClosed () {
                    }
    });
}

@Override
public void onResume () {
    super.onResume ();
    if (mBottomBanner != null) {
        // The banner is resumed and paused in step with the activity's own lifecycle.
        mBottomBanner.resume ();
    }
}

@Override
public void onPause () {
    super.onPause ();
    if (mBottomBanner != null) {
        mBottomBanner.pause ();
    }
}

@Override
public void onDestroy () {
    super.onDestroy ();
    if (countDownTimer != null) {
        // Cancelling here stops a live timer from updating views, speaking or starting Pause_4
        // after the activity is gone. The banner is released as well.
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
        mBottomBanner.destroy ();
    }
}

    /** Dialog asking whether to leave the routine */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling stops any running timer on its next tick, so it cannot open
                    // Pause_4 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, and then the plan screen Clase5Nivel3Entreno12 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class));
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
        /**
         * A static constant, so setUpBottomBanner above can use it although it is declared last.
         * It marks the test device in the banner request.
         */
        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
