/*
 * Runs one timed exercise screen inside a workout, showing its title, an image and a looping GIF
 * read from assets, with a 40-second countdown that refreshes a seconds label and a progress bar
 * every 100 ms. Pause, info, share and close controls only raise isPaused, and the running timer
 * then cancels itself on its next tick. Continue builds a new timer from the saved timeRemaining.
 * When a countdown ends unpaused, it optionally whistles and speaks, then opens Pause_9. The arrow
 * buttons jump to Pause_8 or Pause_9, and the close dialog can leave for Clase5Nivel2Entreno11.
 * Listeners and timer callbacks share the isPaused, isCanceled and timeRemaining fields.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every timer created here reads isPaused and isCanceled on each tick, so any listener can stop
 * the countdown just by setting a flag.
 */
public class MainActivity8 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets both the starting milliseconds and the divisor for the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Raised by pause, info, detail, share and close actions; Continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Indicates if the timer is canceled
    /**
     * Milliseconds left as of the last unpaused tick, which is where Continue restarts the
     * countdown.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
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

        // ------------ cuadro dialogo con la info del plan -----------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops and the flag is raised before the dialog opens, so the countdown
                // halts while the info is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(MainActivity8.this);
            }
        });

        // ------------ datos del ejercicio -----------------

        ejercicioName = this.getResources().getString(R.string.z55);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = this.getResources().getString(R.string.z64);

        // ---- imagen del ejercicio + ejercicio info + gif ------

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing, the catch below leaves the view without bytes and no animation
        // starts.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the gif is left empty if the asset can't be read
        }

        // ----------- lista de materiales necesarios -------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView Ejer8 = (ImageView) findViewById(R.id.ejer8);
        Ejer8.setImageResource(R.drawable.ic_tool_8);

        // ---------------- DetailActivity --------------------------------
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);

        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the title, description, GIF asset name and video id under the extra keys
                // "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // ---------------- voz + timer + sonido -------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, which becomes 40000 ms for the first timer.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);

        setUpBottomBanner();

        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while already running, so a second timer can't be started beside
                // the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Reset the paused flag
                isCanceled = false; // Reset the canceled flag
                // Local copy of the field; for example, pausing at 23400 ms restarts a fresh
                // countdown of 23400 ms.
                long timeRemaining = MainActivity8.this.timeRemaining; // Retrieve the stored time remaining (if applicable)
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because the paused one cancelled itself inside onTick and
                // is not resumed.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: 40 × 10 = 400, so 23400 / 400 = 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the timeRemaining value
                            MainActivity8.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if it's paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit must not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech plays unless the user has
                // turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });



        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voice prompt is queued before the flag is set; the timer does not stop until
                // it reads the flag.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The flag is read by the timer's next tick or at the start of onFinish, so the
                // display can show one more value before it stops.
                isPaused = true; // Set the paused flag
            }
        });

// ------------ Pause ----------------

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving so that any tick or finish still pending
                // does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(pausa + texto);
                }

                // Moves back to Pause_8 without an animation, after speaking the pause text plus
                // the current exercise name.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forward button skips the rest of the countdown and takes the same path as a
                // natural finish, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(pause + texto);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog does not cancel the timer; the raised flag stops it on the
                // next tick.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the pause flag is set
                // first so the timer halts meanwhile.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

// ------------------------------------- Timer -----------------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees flips its fill direction, so the filled part shrinks
        // from the other side as time runs down.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after all listeners are set up, but listeners only use it on a click, which
        // comes once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 40000 / (40 × 10) = 100 at the start and 20000 / 400 = 50 halfway, so
                    // progress runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the timeRemaining value
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if it's paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that runs out after the user paused or left would
                // still open Pause_9.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused says; the
        // countdown stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set, so it runs at most once per
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both "pito" and "voz" default to true when the preference is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(pausa + texto);
        }
        // Goes to the same next screen as the forward button, then finishes so returning does not
        // reopen this exercise.
        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called after mBottomBanner has been looked up in onCreate; the listener's callbacks are
     * empty.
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

    /**
     * Forwards the lifecycle to the banner; the null check covers calls made before the banner is
     * assigned.
     */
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
        // Stops the timer so its callbacks cannot touch views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

// ------------ Diálogo Cerrar -----------------

    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog right away; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // ----------------- Back Clase 5 ---------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Raised before finishing so any remaining tick or finish callback does
                    // nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activity stack and then opens the workout overview as a
                    // fresh entry.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only closes the dialog; isPaused stays true, so the countdown remains halted
                    // until Continue is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
