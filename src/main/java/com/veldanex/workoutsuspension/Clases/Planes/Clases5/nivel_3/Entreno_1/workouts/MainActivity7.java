/*
 * Drives a single 45-second exercise of the plan. onCreate loads the exercise's text, GIF and next
 * name, wires the controls, then starts a countdown ticking every 100 ms. The controls and the
 * timer share three fields. Every tick checks isPaused and isCanceled and cancels the timer when
 * either is set. timeRemaining stores the last unpaused remainder so play can start a replacement
 * timer from it. Spoken cues depend on the "voz" preference and the end whistle on "pito", and a
 * bottom ad banner is tied to the lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise. It counts down, then hands over to Pause_8. The left arrow goes
 * to Pause_7 and the right arrow to Pause_8.
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Replaced, not resumed, on each play press. The old instance is cancelled first, so only one
     * timer can reach onFinish.
     */
    private CountDownTimer countDownTimer;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;

    /**
     * Every interrupting control sets isPaused, and only play clears it. isCanceled is set only
     * when leaving (arrows or the exit button) and is also cleared by play.
     */
    private boolean
            isPaused
            = false,
            isCanceled
            = false;

    /**
     * Remaining milliseconds from the last unpaused tick. onCreate zeroes it and only onTick
     * writes it.
     */
    private long timeRemaining;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        timeRemaining = 0;
        ImageView buttonInfoCard = findViewById(R.id.buttonInfoClases);
        // Info icon: stops the GIF and flags a pause. The dialog instance is not kept, and the
        // timer stays stopped after its next tick until play.
        buttonInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno1 dialogInfo = new DialogInfoClases5Nivel3Entreno1(MainActivity7.this);
            }
        });

        // Per-exercise values for this screen. ejercicioNext is the name spoken when moving on.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView clase05 = findViewById(R.id.image);
        clase05.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into a byte array. On IOException nothing is shown and the
        // screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies so the anonymous detail listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final ImageView herramienta = findViewById(R.id.ejer7);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout mostrarInfo = findViewById(R.id.info);
        // Opens DetailActivityClases on top of this screen with the four values as extras. It
        // pauses first so the countdown doesn't run while the details are shown.
        mostrarInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);

        // Fixed at 45 seconds. duration sets the first timer's length and the progress divisor.
        String tiempo = "45";
        duration = Integer.parseInt(tiempo);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        // Play is a no-op unless paused, which keeps a running timer from being duplicated.
        // Otherwise the GIF restarts, both flags clear and a new timer covers the saved remainder.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starting length for the replacement timer, taken from the last unpaused tick.
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage as the first timer: with duration 45, 13500 ms left
                            // gives 13500 / 450 = 30.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Kept current on every tick so a later pause can resume near this
                            // point.
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Guards against a finish that arrives after a pause or exit, which would
                        // otherwise open Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }. start();

                // Spoken only when the "voz" preference, default true, is on. ttsManager is
                // already set because clicks come after onCreate returns.
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag. The timer cancels itself at its next tick, leaving
        // timeRemaining at the previous tick's value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        // Left arrow: speaks the pausa text followed by this exercise's name, then jumps to
        // Pause_7 without a transition animation.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving. The timer of this screen then cancels on its
                // next tick instead of reaching onFinish and opening Pause_8 a second time.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String Voz2 = ejercicioName;
                    ttsManager.initQueue(voz+Voz2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        // Right arrow: mirrors the left one, but speaks the next exercise and goes to Pause_8, the
        // same screen the countdown opens on finish.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String Voz2 = ejercicioNext;
                    ttsManager.initQueue(voz+Voz2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Close icon: shows the exit dialog and pauses. Leaving is decided inside the dialog.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Share pauses, then offers a plain-text store link through the system chooser. The
        // workout waits for play afterwards.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking fill empties from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up here, after the listeners that call it. Clicks can only arrive once onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms for the first run.
        int tiempo2 = duration*1000;
        countDownTimer = new CountDownTimer(tiempo2, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Same guard as in the play timer: a finish after a pause or exit is ignored.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }. start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties the GIF to visibility: it restarts on each onStart without looking at isPaused and
        // stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back is routed to the exit dialog and a pause rather than finishing the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unflagged onFinish. It empties the bar, plays the whistle if "pito"
     * (default true) is set, announces the next exercise, then swaps to Pause_8 with no
     * transition.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String voz = getResources().getString(R.string.pausa);
            String Voz2 = ejercicioNext;
            ttsManager.initQueue(voz+Voz2);
        }
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable. Dismissing by any route except the exit button leaves isPaused set, so
            // the workout waits for play.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the exit so no pending timer callback navigates. It then closes this
                    // task's activities with finishAffinity and reopens the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty, so
        // load events have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }

            @Override
            public void onAdLoaded() {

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a timer that may still be running so it does not tick into a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
