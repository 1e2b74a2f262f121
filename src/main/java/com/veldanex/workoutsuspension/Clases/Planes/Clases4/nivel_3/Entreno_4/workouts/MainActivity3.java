/*
 * Runs one 20-second timed exercise screen. onCreate loads the exercise texts and an asset GIF,
 * wires the control buttons, and starts a countdown that updates a flipped progress bar and a
 * seconds label every 100 ms. All handlers and timers share two flags, isPaused and isCanceled.
 * Setting either one makes the next tick cancel its timer and makes onFinish return early, while
 * timeRemaining keeps the last ticked value so Continue can start a new timer from there. The
 * screen is left through onCountdownFinish, the arrow buttons (to a pause screen) or the close
 * dialog (back to the plan screen), and spoken cues follow the "voz" preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity{

    /**
     * Length of the exercise in seconds, fixed at 20 in onCreate. It sizes the first timer
     * (duration * 1000 ms) and scales the bar (ms / (duration * 10)), so 20000 ms left maps to 100
     * and 10000 ms to 50.
     */
    private int duration;
    /**
     * Set once in onCreate. ejercicioName is spoken when going left and ejercicioNext when going
     * right or finishing, and the first four are passed to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by Continue. While it is
     * true, the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the dialog's exit button, so any pending timer callback
     * does nothing. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, which is where Continue restarts from. It stays
     * 0 until the first tick is recorded.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Always holds the latest timer, because Continue replaces it. onDestroy cancels whatever it
     * holds.
     */
    private CountDownTimer countDownTimer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens. Closing the dialog does not resume
                // anything, so the user must tap Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. On IOException the view simply stays empty
            // and setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        {
            // Final copies so the anonymous listener below can capture them.
            final String title = ejercicioName;
            final String desc = ejercicioDesc;
            final String gifname = ejercicioGif;
            final String video = ejercicioVideo;
            ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
            ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gifname);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });
        }
        // Preferences are read at each event, and a missing "voz" or "pito" key counts as true, so
        // voice and whistle are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: if the last tick recorded 12400 ms, the new timer runs 12400 ms, the
                // label shows 12 and the bar 62.
                long milliseconds =timeRemaining;
                // Continue does nothing while the countdown runs, and any earlier timer is
                // cancelled first, so only one timer counts down.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Progress is still scaled by the full duration, so the bar continues from
                        // where it stopped instead of refilling.
                        if (!isPaused & !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick ends this timer, and timeRemaining
                            // keeps the previous accepted value for the next Continue.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Keeps a paused or abandoned timer from opening Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue (pause);
                }

                // Only the flag is set here. The running timer notices it and cancels itself on
                // its next tick.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick and its onFinish
                // cannot also start Pause_4 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue (pausa+ejercicio);
                }
                // Going left leads to Pause_3 and announces this exercise's name, while going
                // right and finishing the countdown lead to Pause_4 and announce ejercicioNext.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate.
                overridePendingTransition( 0, 0);
                MainActivity3.super.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue (pausa+ejercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                MainActivity3.super.finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirm dialog and pauses. All of this runs on the UI thread, so the
                // order of these three steps does not matter to the timer.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String play = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT, play);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is flipped 180 degrees, which reverses the direction in which it shrinks as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached but before any of them can run, since clicks
        // are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms, ticking every 100 ms, so the label counts 19 down to 0 because of
        // integer division.
        long milliseconds = (duration * 1000);
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused & !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it starts when the screen becomes visible and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirm dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and start activities. The constructor builds
     * and shows the dialog, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it, like the close and continue buttons, leaving
            // the exercise paused until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run abandoned. finishAffinity then closes this activity and those
                    // below it in the task before the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class));
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end of the countdown for both the first timer and any resumed one. It clears the bar,
     * plays the whistle and speaks the next exercise if those options are enabled, then moves to
     * Pause_4 with no animation and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String descanso = getResources().getString(R.string.pausa);
            String proximo = ejercicioNext;
            ttsManager.initQueue (descanso+proximo);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        MainActivity3.super.finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events have no effect on the workout.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(){
                // Code to be executed when an ad finishes loading.
            }



            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner view. onPause and onDestroy do the
            // same.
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
        // Cancelled here so no tick or finish callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
