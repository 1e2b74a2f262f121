/*
 * Runs the 35-second rest screen before the next exercise of this routine. It shows that
 * exercise's name and GIF with a countdown, then opens MainActivity4 when the time runs out. A
 * CountDownTimer that ticks every 100 ms updates the timer text and the progress bar and records
 * timeRemaining. The buttons set the isPaused and isCanceled flags; either one makes the running
 * timer cancel itself on its next tick and makes onFinish do nothing. Continuing builds a new
 * timer from timeRemaining, so a pause keeps the time left. The arrows jump straight to
 * MainActivity3 or MainActivity4, and the exit dialog returns to Clase6Nivel2Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks and the click listeners set up in onCreate all share the fields declared at
 * the bottom of the class, chiefly the two flags and timeRemaining.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so the ad request is marked as coming from
     * this test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * onCreate assigns only ejer11 to ejer15, and only to hide them; ejer8 to ejer10 are never
     * assigned and stay null.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicioName is the exercise that follows this pause; it is spoken when the pause ends or
     * on the right arrow. ejercicio0Name is spoken only on the left arrow, which goes back to
     * MainActivity3.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown at the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Like every other pausing action here, this only sets isPaused; the running timer sees
        // the flag on its next tick and cancels itself, and only continuar starts it again.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(Pause_4.this);
            }
        });

        // These strings, the GIF asset name and the video id are the per-screen data; Pause_6 sets
        // the same fields to other values.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // The shared layout activity_clase_ejercicio has exercise slots up to ejer15; this routine
        // hides ejer11 through ejer15.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. An IOException, such as
        // a missing asset, is swallowed, and the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // ejer4 is the only slot this screen recolors. SRC_IN paints colorRojo inside the icon's
        // own shape.
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies for the anonymous listener below; these four string extras are the only
        // data handed to DetailActivityClases from here.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout clickInfo = (LinearLayout) findViewById(R.id.info);
        clickInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Admob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The "pito" (whistle) and "voz" (speech) preferences both default to true, so both cues
        // play unless the user has turned them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds. mM below is 35 * 1000 = 35000 ms; the product is computed in int,
        // which holds it easily.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the end the bar drains toward as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised once here and reused for every spoken cue on this screen: pause, continue,
        // and the exercise names.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long mM = duration * 1000;

        // Example tick: with 17500 ms left, the text shows 17500 / 1000 = 17 and the bar gets
        // 17500 / (35 * 10) = 50. The bar therefore starts at 100 and falls toward 0.
        countDownTimer = new CountDownTimer(mM, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The buttons cannot stop this timer from outside, so each tick checks the flags
                // and cancels it. timeRemaining only changes on ticks that run normally, so it
                // holds the time left at the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the timer reaches zero after a pause, arrow tap or exit, this returns before
                // MainActivity4 is opened, so a screen the user has already left does not
                // navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                // The last tick can leave a small value, for example 400 / 350 = 1 with 400 ms
                // left, so the bar is set to 0 before leaving.
                progressBar.setProgress(0);
                Intent pauseFinish = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(pauseFinish);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack below this screen too, so back
                // from MainActivity4 does not return here. The arrow handlers use plain finish()
                // instead.
                Pause_4.this.finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing this dialog with its close or continue button leaves the timer paused
                // until continuar is tapped.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shared = (ImageView) findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the chooser opens keeps the countdown from finishing and moving
                // to MainActivity4 while the user is sharing.
                gifImageView.stopAnimation();
                isPaused = true;
                // TODO: Change APP LINK
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a second tap cannot start a second timer next to the
                // first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick value. Before any tick has run, timeRemaining still
                // holds its initial 0.
                long mM = timeRemaining;
                // The old timer is cancelled before it is replaced, so at most one timer drives
                // the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so the bar resumes where it stopped: with 21000 ms left it shows
                // 21000 / 350 = 60, not 100.
                countDownTimer = new CountDownTimer(mM, 100) {

                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent pauseFinish = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(pauseFinish);
                        overridePendingTransition(0, 0);
                        Pause_4.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself on its next tick, and
                // timeRemaining keeps the time left for continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops and its onFinish stays a
                // no-op. finish() then closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent previous = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(previous);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: it speaks the name and opens the same MainActivity4
                // that onFinish would, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent next = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the GIF animates only while the screen is visible. This restarts
        // the animation even when isPaused is set, while the timer stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back opens the exit dialog and pauses instead of
        // closing the screen.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the instance is not kept. Only buttonSalir
     * leaves the routine; every other way out just dismisses the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it the same way buttonCerrar and
            // buttonContinuar do, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the running timer on its next tick, so it cannot fire
                    // onFinish and open MainActivity4 after the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this screen is finished before Clase6Nivel2Entreno7 opens; unlike
                    // onFinish, the other activities in the task stay in place.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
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
     * Loads a banner ad with DEVICE_ID registered as a test device. Both listener callbacks are
     * empty, so loading or closing an ad does not change this screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check covers a layout without the banner view. resume and pause forward the
        // activity's lifecycle to the AdView.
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
        // Cancelling here keeps a running timer from calling onFinish and starting MainActivity4
        // after this activity is destroyed, even when neither flag was set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * State shared by the listeners in onCreate and by both timers; the flags are read on every
     * tick and in onFinish.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every pausing action, by both arrows and by Back. Only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by buttonSalir, and cleared only by continuar. Unlike isPaused, it
     * marks the screen as left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while the timer was running; continuar restarts from it.
     */
    private long timeRemaining = 0;
    /**
     * Pause length in seconds. It also scales progress: millis / (duration * 10) turns
     * milliseconds left into a percentage.
     */
    private int duration;
}
