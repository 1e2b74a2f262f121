/*
 * Runs one timed step of a workout. It shows the exercise title and looping gif, counts down 20
 * seconds with a seconds label and a progress bar, then moves on to the Pause_5 screen, optionally
 * with a whistle and a spoken cue. The buttons and the countdown share isPaused, isCanceled and
 * timeRemaining. Pausing actions only set flags, and the running timer cancels itself on its next
 * tick, keeping the last remaining time. Continue starts a fresh timer from that time. The arrows
 * jump to Pause_4 or Pause_5, and the close dialog can leave for the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate only after the click listeners are attached; the listeners read it when
     * clicked, not when attached.
     */
    private com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager ttsManager = null;
    /**
     * Set by every interrupting action; the active timer checks it each tick and cancels itself
     * rather than being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows or exit), so a timer still queued neither updates the
     * views nor fires the finish transition.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * Length of the step in seconds; also the divisor base for the progress bar value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Hard-coded exercise data for this step; name, description, gif and video are passed to the
     * detail screen, and the next name is spoken on leaving.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno3(MainActivity4.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the gif asset cannot be read, the exception is ignored and the gif view stays empty
        // while the countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies so the anonymous listener below can capture them for the detail
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening details sets the pause flag, so the countdown stops and must be resumed
                // with Continue after returning.
                isPaused = true;
                Intent myIntent = new Intent(MainActivity4.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity4.this.startActivity(myIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 20, so the first timer runs 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignored unless something paused the timer, so two timers never count down at
                // once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared as well, because exit or arrow actions set it; without this the new
                // timer would cancel on its first tick.
                isCanceled = false;
                // For example, a pause at 12.3 s leaves timeRemaining near 12300, so the new timer
                // runs about 12.3 s more.
                long newDuration = timeRemaining;
                // The old timer has normally already cancelled itself on a paused tick; cancelling
                // again makes sure it cannot still fire.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 scales remaining time to a 0-100 value: with
                            // duration 20, 10000 ms / 200 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A finish after a pause or exit must not advance the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on when never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only speaks and sets the flag; the timer stops itself within one 100 ms
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set before leaving so the running timer neither ticks nor
                // finishes into a second transition.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name, since the left
                    // arrow goes back to the Pause_4 screen.
                    ttsManager.initQueue(voz + ejerName);
                }

                Intent myIntent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so returning from the pause
                // screen does not land here.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // The right arrow announces the upcoming exercise, the same as a normal
                    // finish.
                    String ejerName = ejercicioNext;
                    ttsManager.initQueue(voz + ejerName);
                }
                Intent myIntent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog is shown and the countdown paused; dismissing it does not resume, so
                // Continue is needed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite visual direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The views used by onTick are looked up above this point, so they are ready when ticks
        // arrive.
        long newDuration = duration * 1000;
        countDownTimer = new CountDownTimer(newDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif every time the activity becomes visible, whatever the pause state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of leaving directly.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers discard the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog_redirect = new Dialog(context);
            dialog_redirect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it just like the close icon, leaving
            // the step paused.
            dialog_redirect.setCancelable(true);
            dialog_redirect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_redirect.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog_redirect.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog_redirect.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog_redirect.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_redirect.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the step cancelled so a timer that is still pending cannot start the
                    // next screen.
                    isCanceled = true;
                    dialog_redirect.dismiss();
                    // Closes every activity in this task, then opens the plan screen, so back from
                    // there does not return to the workout steps.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_redirect.dismiss();
                }
            });
            dialog_redirect.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set, that is, when the full time
     * elapsed without interruption.
     */
    private void onCountdownFinish() {
        // The last tick usually leaves a small nonzero value, so the bar is emptied explicitly.
        progressBar.setProgress(0);
        // The whistle preference also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String ejerName = ejercicioNext;
            ttsManager.initQueue(voz + ejerName);
        }

        Intent myIntent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        // Finishing keeps this completed step off the back stack, as with the arrow buttons.
        finish();


    }

    private void setUpBottomBanner() {

        // Builds the banner request and marks the device given by DEVICE_ID as a test device for
        // it.
        AdRequest request2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request2);

        // Both listener callbacks are empty, so load and close events have no effect here.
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
        // The banner is forwarded the activity's resume and pause so it can resume and pause its
        // own work.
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

    public void onDestroy() {
        super.onDestroy();
        // Stops a still-running timer so it cannot update views or start the next screen after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
