/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF read from the assets, an icon
 * for the equipment and a banner ad, then counts 20 seconds down on a text view and a progress
 * bar. The timers, the buttons and the dialogs share isPaused, isCanceled and timeRemaining: a
 * pause sets a flag that the running timer checks on its next tick, and play starts a new timer
 * from the time last stored. Moving on, by finishing the count or by an arrow, may speak a cue and
 * a whistle, opens a pause screen without a transition, and finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One instance runs one countdown at a time, held in countDownTimer.
 */
public class MainActivity2 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the interval in seconds, set to 20 in onCreate; it is also the divisor in the
     * progress formula of both timers.
     */
    private int duration;
    /**
     * Set by the pause, info, share and close buttons and by back, cleared only by play; each
     * timer tick checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a pending tick or onFinish cannot start a second
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; play starts its new timer from this value.
     */
    private long timeRemaining = 0L;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;


    /**
     * Used for the title, the extras of the detail screen and the spoken cue of the left arrow;
     * ejercicioNext is spoken before Pause_3 opens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set portrait mode
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        //----------------------------------- Info -------------------------------------------------

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Pauses like the pause button, but speaks nothing, and only the animation is stopped at
        // once.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only for its side effects; no reference to it is
                // kept.
                new DialogInfoClases6Nivel1Entreno3(MainActivity2.this);
            }
        });


        //-------------------------------- Clase -----------------------------------------------

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);


        //-------------------------------- imagen clase --------------------------------------------

        ImageView mainImage = findViewById(R.id.image);
        mainImage.setImageResource(R.drawable.clases_b_06);

        //-------------------------------- Nombre clase ---------------------------------------------

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //--------------------------- Gifimage clase -------------------------------------------------

        gifImageView = findViewById(R.id.gifImageView);

        //---------------------------- Cargar info clase ---------------------------------------------

        try {
            // Reads the whole asset into memory for the GIF view; if reading fails, the screen
            // goes on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies, captured by the anonymous listener below and handed to the detail
        // screen as extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //---------------------------------- Material ------------------------------------------------

        ImageView ejercicioMaterial = findViewById(R.id.ejer2);
        ejercicioMaterial.setImageResource(R.drawable.ic_tool_8);

        //------------------------- Info clase y Info material ----------------------------------------

        LinearLayout infoClases = findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused before the detail screen opens, so on return the user must
                // press play to go on.
                Intent info = new Intent(MainActivity2.this, DetailActivityClases.class);
                info.putExtra("titulo", titulo2);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });


        // preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // tabata timer
        final String durationString = "20";
        // Interval length in seconds; the first timer below runs for 20 × 1000 = 20000 ms.
        duration = Integer.parseInt(durationString);


        // banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play does nothing unless the screen is paused, so repeated taps cannot start
                // timers side by side.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time stored by whichever timer ticked last; a
                // fresh timer is started each time and the old one is cancelled first.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause stops the timer here, not through the countDownTimer field,
                        // so pausing takes effect up to 100 ms late, on the next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, cut down: 12345 ms left shows "12".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50, and values fall toward 0.
                            int progressReverse = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressReverse);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that ends after a pause or a cancel does not move to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so cues are spoken unless false has been
                // stored.
                if (sharedPref.getBoolean("voz", true))
                {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once; the cue is spoken on every tap, even when the screen is
                // already paused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself on its next tick and
                // its onFinish cannot open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String next = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(next + name);
                }
                // The left arrow opens Pause_2; the right arrow and the end of the countdown both
                // open Pause_3.
                Intent pause2 = new Intent(MainActivity2.this , Pause_2.class);
                startActivity(pause2);
                // Turns off the activity transition animation.
                overridePendingTransition(0,0);
                // Takes this screen off the back stack, so back from the pause screen does not
                // return to it.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String next = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(next + name);
                }
                Intent pause3 = new Intent(MainActivity2.this , Pause_3.class);
                startActivity(pause3);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; the animation stops and the pause flag is set right
                // after.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // tabata progressbar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar shrinks toward the opposite end as the progress falls
        // from 100.
        progressBar.setRotation(180);
        // tabata textview
        textView = findViewById(R.id.timer);

        // tts manager
        ttsManager = new TTSManager();
        // Set up after the listeners, which use it only when clicked; the first timer below speaks
        // nothing.
        ttsManager.init(this);

        //Timer
        long millisInFuture = duration * 1000;
        // Starts as soon as the activity is created, with no press of play; its tick body matches
        // the one play uses.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressReverse = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progressReverse);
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
        // Restarts the animation whenever the activity becomes visible; isPaused and the timer
        // stay as they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }




    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen straight away; it asks through the
        // dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the dialog in its constructor; as an inner class its buttons can set
     * isCanceled and call the activity's methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like Continuar and the close icon; in all three
            // cases isPaused stays true, so the user must press play.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any tick or onFinish still pending from opening a pause screen after
                    // the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it with the same affinity, then
                    // starts Clase6Nivel1Entreno3 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                }
            });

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
     * Called only from onFinish, once neither flag is set.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value such as 0 or 1 on the bar, so it is cleared here.
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, so the whistle plays unless false has been
        // stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String next = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(next + name);
        }
        // Same target as the right arrow, so an interval that ends on its own counts as moving
        // forward.
        Intent nextIntent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(nextIntent);
        overridePendingTransition(0,0);
        finish();
    }



    /**
     * Builds a request that names DEVICE_ID as a test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null check on the banner field before resuming.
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
        // Cancels the timer still held in countDownTimer, so its ticks no longer run after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
