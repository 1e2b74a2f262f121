/*
 * Runs one timed exercise screen. It loads the exercise's name, description, GIF asset and video
 * id, plays the GIF, and counts down 40 seconds with a 100 ms tick that updates a seconds label
 * and a progress bar. The countdown is driven by the shared isPaused and isCanceled flags and by
 * timeRemaining: pause and overlay actions set the flags, the next tick cancels the timer, and the
 * continue button builds a fresh timer from timeRemaining. When time runs out, or the right button
 * is pressed, the screen queues speech for the next exercise and replaces itself with Pause_8; the
 * left button replaces it with Pause_7 instead. An ad banner is loaded and follows the activity's
 * resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Started in onCreate and onStart, and stopped by every action that halts the exercise and in
     * onStop.
     */
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, set to 40 in onCreate; both timers read it as
     * MainActivity7.this.duration to scale the progress bar, because a local also named duration
     * shadows it inside onCreate and the continue listener.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the countdown (pause, info, share, close, back); only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only by actions that leave this screen (left, right, Salir); any tick or onFinish that
     * sees it stops without moving on.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished written by a running tick, which the continue button uses as
     * the length of the restarted timer; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * The single live timer; the continue button cancels it before replacing it.
     */
    private CountDownTimer countDownTimer;

    /**
     * ejercicioName is spoken when going back with the left button, ejercicioNext when moving
     * forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    private AdView mBottomBanner;
    /**
     * Registered with the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    @SuppressLint("RtlHardcoded")
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z101);
        ejercicioDesc = getResources().getString(R.string.Desc_z101);
        ejercicioGif = "z101.gif";
        ejercicioVideo="zZxMxLtjVgI";
        ejercicioNext = getResources().getString(R.string.z08);

        ImageView foto = (findViewById(R.id.image));
        foto.setImageResource(R.drawable.clases_01);
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the IOException is
            // swallowed, so the view shows no animation while the timer still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only isPaused is set, so after returning from the detail screen the countdown
                // stays paused until the continue button is pressed; onStart restarts the GIF but
                // not the timer.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is in seconds: 40 here becomes a 40000 ms timer below.
        duration = Integer.parseInt("40");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM2NoEquip(MainActivity7.this);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The restarted timer runs only for the time left at the last tick: paused with
                // 23400 ms left, it restarts as a 23400 ms timer.
                final long duration = timeRemaining;

                // Cancelling first keeps one timer alive, so pressing continue twice does not
                // leave two timers that could both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through the flags: the running timer is not cancelled
                        // directly by the pause buttons, and the next tick (within 100 ms) that
                        // sees isPaused or isCanceled cancels it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full length, duration * 10 = 400, so
                            // 23400 ms left gives 58 by integer division, on the same 0 to 100
                            // scale as the first timer.
                            int p = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(p);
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
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so speech is on unless stored as false;
                // ttsManager is created at the end of onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_Pause);
                }
                // The running timer keeps counting until its next tick sees this flag and cancels
                // it; timeRemaining keeps that tick's value for the continue button.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick and its
                // onFinish return early, so it cannot also open Pause_8 after this screen has
                // moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_Pausa = getResources().getString(R.string.pausa);
                    String ejercicio_name = ejercicioName;
                    ttsManager.initQueue(sn_Pausa + ejercicio_name);
                }
                // Left goes back to Pause_7 and announces this exercise's name; right goes to
                // Pause_8 and announces the next one.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition, and finish()
                // takes this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_Pausa = getResources().getString(R.string.pausa);
                    String ejercicio_next = ejercicioNext;
                    ttsManager.initQueue(sn_Pausa + ejercicio_next);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses; dismissing it with Cerrar or Continuar leaves isPaused
                // set, so the exercise resumes only through the continue button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);
        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        final long duration = (long) (this.duration * 1000);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int p = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(p);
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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while isPaused is set; the
        // timer is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the exit dialog
        // and pauses the exercise.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is all
     * a caller does; the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside tap, which, like
            // Cerrar and Continuar, leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Cancels the timer on its next tick so onCountdownFinish does not also open
                    // Pause_8 after leaving.
                    isCanceled = true;
                    // Starts Clase1ActivityMusculo1, then dismisses the dialog and finishes this
                    // screen.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    MainActivity7.this.finish();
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
     * Runs when either timer reaches zero and the exercise was never cancelled; it always moves on
     * to Pause_8, the same screen as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true; the whistle plays before the spoken announcement is queued.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_Pausa = getResources().getString(R.string.pausa);
            String ejerciciont = ejercicioNext;
            ttsManager.initQueue(sn_Pausa + ejerciciont);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @SuppressLint("NewApi")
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

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops a countdown that may still be running when the screen is destroyed without one of
        // the leave actions.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
