/*
 * Runs one timed exercise screen. It shows an animated GIF from assets, counts down 35 seconds on
 * a text label and a progress bar, and can speak cues through TTSManager. When the countdown ends
 * it moves on to Pause_13. A shared pair of flags, isPaused and isCanceled, drives the countdown:
 * pause, info, share and close stop the animation and raise isPaused, which makes the running
 * timer cancel itself on its next tick. The continue button then starts a fresh timer from the
 * last remaining time it recorded. The side buttons raise both flags and jump straight to Pause_12
 * or Pause_13.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Stopped and started together with isPaused, so the animation and the countdown appear to
     * pause as one.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise. A running timer reads it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (side buttons or exit), so a timer that is still alive can
     * neither tick nor call onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a tick showed. The continue button uses it to restart from where the
     * countdown stopped instead of from the full duration.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Builds the screen, wires every control, and starts the first countdown. Views and ttsManager
     * that the listeners use are assigned later in this method; that works only because the
     * listeners run after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the exercise but does not resume it; the user has to press
        // continue afterwards.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel1(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen goes on without
        // an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies so the anonymous listener below can pass them as extras to the detail
        // screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView imageViewEjercicio = (ImageView) findViewById(R.id.ejer12);
        imageViewEjercicio.setImageResource(R.drawable.ic_tool_8);


        // Opening the detail screen pauses the countdown, so returning to this screen leaves it
        // paused until continue is pressed.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity12.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer multiplies it by 1000, and the progress formula
        // divides by it times 10.
        duration = Integer.parseInt("35");

        mBottomBanner =(AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView = (ImageView) findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer is never started on
                // top of the first.
                if (!isPaused) return;
                // Start playing the GIF image
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // Cancels the previous timer object, which has usually already cancelled itself on
                // a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // display the remaining time in seconds
                            // Maps milliseconds left to a 0 to 100 scale. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration  * 10)); // calculate the progress percentage 100 a 1
                            progressBar.setProgress(progress); // update the progress bar
                            timeRemaining = millisUntilFinished; // update the remaining time
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that finishes after the user paused or left must not advance to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // do something when the countdown is finished
                    }
                }.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Only the flag is set here; the timer stops itself on its next 100 ms tick, and
        // timeRemaining keeps that tick's value.
        imageView = (ImageView) findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause playing the GIF image
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Goes to Pause_12 and finishes this activity. Both flags are raised first so the
        // still-running timer cannot fire onCountdownFinish afterwards.
        ImageView button = (ImageView) findViewById(R.id.left);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle the click event for the left side button here
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken cue is the pause string followed directly by this exercise's
                    // name.
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(pausa+ejercicioName2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same as the left button, but it goes to Pause_13 and announces the next exercise.
        button = (ImageView) findViewById(R.id.right);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Handle the click event for the right side button here
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNextEx = ejercicioNext;
                    ttsManager.initQueue(pausa+ejercicioNextEx);
                }
                Intent intent = new Intent(MainActivity12.this,Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Shows the exit confirmation and pauses. Dismissing the dialog without exiting leaves the
        // countdown paused.
        imageView = (ImageView) findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause playing the GIF image
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Pauses before handing off to the system share chooser, so no time passes while the user
        // is away.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms; ticks come every 100 ms.
        long durationMs = duration * 1000;
        // Set up the countdown timer
        countDownTimer = new CountDownTimer(durationMs, 100) {
            // Cancels itself on the first tick after a pause or cancel; the continue button later
            // replaces it with a new timer.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // display the remaining time in seconds
                    int progress = (int) (millisUntilFinished / (duration  * 10)); // calculate the progress percentage 100 a 1
                    progressBar.setProgress(progress); // update the progress bar
                    timeRemaining = millisUntilFinished; // update the remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Only a countdown that ran to the end uninterrupted moves on to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // do something when the countdown is finished
            }
        }.start();

    }
    /**
     * Restarts the animation on return, but isPaused is not cleared, so after a pause the
     * countdown stays stopped until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Start playing the GIF image
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop playing the GIF image
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit confirmation and pauses, like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new MainActivity12.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Empties the bar, plays the whistle if "pito" (default true) is on, announces the next
     * exercise if "voz" is on, then replaces this screen with Pause_13 without an animation.
     */
    private void onCountdownFinish() {
        // do something when the countdown is finished
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // play Whistle when finish
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextEx = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicioNextEx);
        }
        startActivity(new Intent(MainActivity12.this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();

    }
    /**
     * Exit confirmation built on a plain Dialog. It is an inner class, so its buttons can change
     * this activity's flags and finish its task.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled so a late timer callback cannot open Pause_13, closes every
            // activity in this task, and opens the level overview.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled=true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });
            // Continue only closes the dialog; the exercise stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        }
    }
    /**
     * Loads one banner ad, registering DEVICE_ID as a test device, and attaches a listener whose
     * callbacks are empty.
     */
    private void setUpBottomBanner()
    {


        // creamos la petición de anuncio
        AdRequest mAdRequest = new AdRequest.Builder()
                                    .addTestDevice(DEVICE_ID)
                                    .build();

        // cargamos la petición de anuncio en el AdView
        mBottomBanner.loadAd(mAdRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }
    /**
     * Resumes the banner along with the activity. The null check covers the case where the view
     * lookup found no banner.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(mBottomBanner!= null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner along with the activity; the countdown is not affected here.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner!= null)
            mBottomBanner.pause();
    }

    /**
     * Stops the current countdown and destroys the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!= null)
            mBottomBanner.destroy();
    }
}
