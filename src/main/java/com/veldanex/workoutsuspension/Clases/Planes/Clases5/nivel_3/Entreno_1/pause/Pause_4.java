/*
 * Runs a 35-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's title and looping GIF, a draining progress bar and the whole seconds left. A
 * CountDownTimer ticking every 100 ms updates the seconds and progress and stores timeRemaining;
 * pause, info, share, close and back set isPaused, and the running timer cancels itself at its
 * next tick. The continue button starts a new timer from timeRemaining, so resuming relies on that
 * field and the isPaused and isCanceled flags. An unpaused finish may whistle and speak the
 * exercise name, then opens MainActivity4 and closes this screen; the arrows jump to MainActivity3
 * or MainActivity4 immediately.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Used in setUpBottomBanner as the test device id of the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; assigned once in onCreate and used by each tick to scale the
     * progress value.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back; each tick and finish checks it so a
     * paused countdown stops itself and never advances. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving via the arrows or the exit dialog, so a timer still scheduled neither
     * writes to views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, the starting point for the timer built by
     * continue.
     */
    private long timeRemaining = 0;

    /**
     * Name of the previous exercise, spoken only when the left arrow returns to it.
     */
    String ejercicio0Name;
    /**
     * The upcoming exercise: shown as the title, and spoken when the countdown ends or the right
     * arrow skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown remains paused after the dialog; the continue button is the only
                // way to restart it.
                new DialogInfoClases5Nivel3Entreno1(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        // Held in final locals so the anonymous detail listener can send them as extras.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;


        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the entire GIF asset into memory for GifImageView; an IOException is ignored,
        // leaving the view without animation.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        ImageView ejercicio = findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the ejer4 icon's outline but fills it entirely with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then opens the detail screen with extras titulo, desc, gif and video;
                // the countdown remains stopped when the user comes back.
                Intent detail = new Intent(Pause_4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Relies on mBottomBanner having been found on the line above.
        setUpBottomBanner();

        TextView Pausa = findViewById(R.id.textPausa);
        Pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, parsed from a constant literal, so no NumberFormatException is possible.
        duration = Integer.parseInt("35");

        progressBar =  findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar visually empties toward the opposite end as the value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before the timer starts, since onFinish and several buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // 35 * 1000 = 35000 ms, evaluated as int then widened to long.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        //TIMER
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

            @Override
            public void onTick(long millisUntilFinished) {
                // The controls never cancel the timer directly; each tick checks the flags and
                // cancels here, within one 100 ms interval, so timeRemaining keeps the last
                // unpaused value.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    //set the current timer progress to TextView
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    //Display the current progress status
                    int Progress = (int) (millisUntilFinished/(duration*10));
                    // Progress = millis / (duration*10) = millis / 350: 35000 ms gives 100, 7000
                    // ms gives 20 and anything under 350 ms gives 0, a 0 to 100 scale.
                    progressBar.setProgress(Progress);
                    // Updated each tick so continue can resume from this point, within 100 ms.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer that reaches its end must not move on to the next
                // exercise.
                if (isPaused || isCanceled) return;

                // The whistle and voice are on by default when "pito" or "voz" has never been
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                // Opens MainActivity4 with no transition animation; finishAffinity then closes
                // this activity and those below it sharing its affinity, so back cannot reach the
                // rest screen.
                Intent detail = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(detail);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leaves isPaused set, so the countdown waits for the continue button.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers a plain-text store link through the system share chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //ContinuarBoton
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick: paused at 12800 ms, the new timer runs
                // 12800 ms and first shows 12.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer usually cancelled itself on its first paused tick; cancelling
                // again ensures it is stopped before the field is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

                    @Override
                    public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled){
                        cancel();
                    } else {
                        //set the current timer progress to TextView
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        //Display the current progress status
                        int Progress = (int) (millisUntilFinished/(duration*10));
                        // Divided by the full duration*10 rather than the remaining time, so the
                        // bar continues from its paused level instead of refilling.
                        progressBar.setProgress(Progress);
                        timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a second pause during the resumed run
                        // also blocks the hand-off.
                        if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String tts = ejercicioName;
                        ttsManager.initQueue(tts);
                    }

                    progressBar.setProgress(0);
                    // Same hand-off as the first timer: next exercise screen, then the activities
                    // below are closed.
                    Intent detail = new Intent(Pause_4.this, MainActivity4.class);
                    startActivity(detail);
                    overridePendingTransition(0,0);
                    finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSE
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Just flags the pause and announces it; the timer stops at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // finish from also opening MainActivity4 after this jump.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                // Returns to the previous exercise screen; finish() closes only this activity,
                // unlike the timer's finishAffinity().
                Intent detail = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(detail);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown: the flags halt the old timer and the next
                // exercise opens at once.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent detail = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(detail);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whether or not isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog and pauses rather than leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Quit confirmation: building it shows the dialog at once, and the wrapper object is not
     * stored.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, with the countdown still paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button btnExit = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button btnContinue = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled, closes this screen and opens
                    // Clase5Nivel3Entreno1.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                }
            });

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener's overrides do
     * nothing, so ad events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Keeps the banner in step with the activity by resuming it here.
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
        // Cancelling here stops further ticks from reaching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
