/*
 * Runs one timed exercise of a workout. It shows the exercise GIF, counts down 40 seconds on a
 * text label and a rotated progress bar, then moves on to a pause screen. The countdown uses a
 * CountDownTimer whose callbacks read the shared isPaused and isCanceled flags. Pausing only sets
 * a flag, and the running timer cancels itself on its next tick; Play builds a fresh timer from
 * the last recorded timeRemaining. Arrow buttons jump to the Pause_14 or Pause_15 screens, and
 * closing or pressing back opens an exit dialog, while the "voz" and "pito" preferences switch
 * voice prompts and a whistle on or off.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Texts and asset names for this exercise, filled once in onCreate, then passed to the detail
     * screen and spoken by the voice prompts; ejercicioNext is the name announced when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise and cleared only by Play; timer callbacks
     * check it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through the arrows or the exit dialog and reset by Play; while
     * true, onTick only cancels and onFinish does nothing.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both to size the timer and to scale progress values.
     */
    private int duration;
    /**
     * Milliseconds left as of the last active tick; Play resumes from this value. It stays 0 until
     * the first tick runs.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Registered as a test device when the ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the exercise paused, so the running timer cancels on its
                // next tick, then creates the info dialog for this workout without keeping a
                // reference to it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno11 dialogInfo = new DialogInfoClases6Nivel3Entreno11(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //** GIF del ejercicio **
        try {
            // Reads the whole GIF asset into memory before handing it to the view; if the asset
            // cannot be opened, the exception is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can read these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejerc = (ImageView) findViewById(R.id.ejer14);
        ejerc.setImageResource(R.drawable.ic_tool_8);


        //** Lanzar Video y info del ejercicio **
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, so after returning the user must press
                // Play to continue the countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",  des);
                intent.putExtra("gif",  g);
                intent.putExtra("video",  v);
                startActivity(intent);
            }
        });
        //*************************************

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 40-second exercise; the initial timer below therefore runs for 40 * 1000 = 40000
        // ms.
        duration = Integer.parseInt("40");

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        setUpBottomBanner(); // Start loading the ad in the background.

        //** PLAY **
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play acts only when paused, so a second timer is never started while one is
                // already counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Se restablece el valor de isCanceled

                // Resumes from the last recorded tick: pausing at 23400 ms left restarts a 23400
                // ms timer. The old timer is cancelled first in case it has not yet reached a tick
                // that would stop it.
                long millisUntilFinished = timeRemaining; 
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) { // Intervalo de 100 milisegundos
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { 
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            // Progress is milliseconds left divided by duration * 10 = 400, so
                            // 40000 ms gives 100, 20000 ms gives 50, and values approach 0 at the
                            // end.
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished; 
                        }
                        else {
                            // A paused or cancelled timer stops itself here, leaving timeRemaining
                            // at the value of the last active tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps the screen from advancing when a pause arrived after the final
                        // tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start(); // Start Timer

                //** VOICE **
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener can only run
                    // after onCreate has finished.
                    ttsManager.initQueue(weiter);
                }
                //*********
            }
        });
        //*************************

        //** PAUSE **
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the timer keeps its schedule until its next onTick, about
                // 100 ms later at most, sees the flag and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                //** VOICE **
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                //*********
            }
        });
        //*************************


        //** LEFT **
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the still-running timer neither updates the views nor
                // triggers onCountdownFinish before this activity finishes.
                isPaused = true;
                isCanceled = true;

                //** VOICE **
                if(sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // Speaks the pause text followed by this exercise's own name, while the right
                    // arrow speaks the next exercise's name.
                    ttsManager.initQueue(Pausa + siguiente);
                }
                //*********

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                // Opens Pause_14 with no transition animation and finishes this activity so it
                // does not stay on the back stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //*************************

        //** RIGHT **
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //** VOICE **
                if(sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(Pausa + siguiente);
                }
                //*********

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                // Skips forward to Pause_15, the same screen reached when the countdown completes.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //*************************

        //** CANCEL RUTINA **
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside the DialogCerrarRutina constructor; the
                // exercise is paused so the timer stops while the user decides.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //*************************

        //** SHARE **
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text link to the app through the system chooser after pausing the
                // exercise.
                final String appName = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, appName);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //*************************

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as the progress value
        // falls toward 0.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is initialised before the first timer starts, so voice calls from
        // timer and button callbacks have a manager to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // Initial countdown with 100 ms ticks; it starts right away, while every later timer is
        // created by Play.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // Intervalo de 100 milisegundos
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Se comprueba si el botón "Cancel" ha sido presionado
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int x = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = millisUntilFinished; // Update timeRemaining value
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
        // The animation restarts whenever the activity becomes visible again, even if the exercise
        // is paused; the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of leaving, it opens the exit dialog and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onFinish of a timer that is neither paused nor cancelled. It optionally
     * whistles and announces the next exercise, then opens Pause_15 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //** VOICE **
        if(sharedPref.getBoolean("voz", true)) {
            String Pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(Pausa + siguiente);
        }
        //*********
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds an ad request with DEVICE_ID as a test device and loads it into the bottom
        // banner; both listener callbacks are empty.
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
        if (mBottomBanner != null) {
            // Forwards resume to the banner so its ad work follows the activity's visibility.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards pause to the banner alongside the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels whichever timer is current so no tick or finish callback runs after the
            // activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so callers only need to
     * construct it. The close and Continue buttons only dismiss it, and the exercise stays paused
     * until Play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch can dismiss the dialog, which has the same effect as
            // Continue.
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelar el temporizador actual
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task;
                    // Clase6Nivel3Entreno11 is then started as the new screen.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);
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
}
