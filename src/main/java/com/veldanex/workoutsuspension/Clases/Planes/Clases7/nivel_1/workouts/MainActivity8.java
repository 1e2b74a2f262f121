/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's title and looping
 * GIF, counts down 35 seconds on a text timer and a progress bar, and then hands off to the
 * Pause_9 activity. Pausing and resuming share the isPaused, isCanceled and timeRemaining fields.
 * Each click only sets a flag, and the running CountDownTimer checks those flags on its next tick
 * and cancels itself. Resuming builds a new timer from the last remaining time that a tick saved.
 * Voice prompts through TTSManager and a whistle at the end depend on the "voz" and "pito"
 * preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The flags are read inside timer callbacks and written by click handlers, so all pause, skip and
 * exit paths work by setting them instead of holding a reference to the timer.
 */
public class MainActivity8 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused or canceled; the resume button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        // An asset file name, loaded below as raw bytes.
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z88);

        ImageView icon = (ImageView) findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_07);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If reading the asset throws IOException, the exception is ignored and the screen runs
        // with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them for the detail
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen sets isPaused, so the countdown cancels on its next
                // tick and stays stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, which is 35; both the timer length and the progress scaling
        // are derived from it.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner ();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming only happens after a pause; otherwise a second timer would run
                // alongside the one that is still live.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Cancels the old timer outright instead of waiting for its next tick to see the
                // flags, so only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only take effect here: the timer keeps running until
                        // the next 100 ms tick sees a flag and cancels itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Same scaling as the first timer; for example, with 20000 ms left this
                        // gives 20000 / 350 = 57.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;}
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so prompts are spoken unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoaVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoaVoz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoaVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoaVoz);
                }
                // Does not cancel the timer directly; within about 100 ms the next onTick sees
                // this flag, cancels the timer and leaves timeRemaining at its last saved value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                isPaused = true;
                // Setting both flags makes sure neither onTick nor onFinish of the live timer
                // moves to another screen after this activity has started Pause_8.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the current exercise name after the pause prompt, while the right
                    // button and the normal finish speak the next exercise.
                    String textoaVoz = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoaVoz);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                isPaused = true;
                // Same shutdown as the left button, but it goes to Pause_9, the same target as a
                // countdown that runs to its end.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoaVoz = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textoaVoz);

                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {  public void onClick(View v)
        {
            // Building the helper shows the dialog at once; the timer stops through isPaused, and
            // dismissing the dialog does not resume it.
            new DialogCerrarRutina (MainActivity8.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares the app's store listing as plain text through the system chooser.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar's fill runs the opposite way as progress drops toward 0.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are attached, but those listeners read the field only
        // when clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms in int arithmetic before it widens to long; the 100 ms interval
        // makes each tick update both the text and the bar.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100){
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division by 1000 drops the fraction, so 34999 ms shows as "34".
                    textView.setText(String.valueOf(l / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;}
            }

            @Override
            public void onFinish(){
                // A timer that a flag stopped must not move on, because the exit or skip handler
                // has already started another screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back opens the exit dialog and pauses instead of
        // finishing the activity, since super is not called.
        new DialogCerrarRutina (MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it clears the bar, plays the
     * whistle if "pito" allows it, announces the next exercise, and moves to Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textoaVoz = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textoaVoz);
        }

        startActivity(new Intent(this, Pause_9.class));
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack, so the rest screen does not return to
        // a finished countdown.
        finish();
    }

    /**
     * Inner class, so its listeners can set the activity's isCanceled and call its finishAffinity
     * and startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // The dialog can be canceled with back or an outside tap, which just dismisses it and
            // leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before leaving so a timer that is still running cannot call
                    // onCountdownFinish and open Pause_9 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the same task before opening
                    // the plan's level screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner () {

        // The request is built with the DEVICE_ID constant registered as a test device.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so a load or close does not change the screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed(){}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls in onResume, onPause and onDestroy.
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
        // Cancels the countdown so its callbacks do not touch the views or start another screen
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
