/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app
 * assets and a 40-second countdown that refreshes a number and a progress bar every 100 ms. The
 * click handlers and the timer callbacks share isPaused, isCanceled and timeRemaining. Handlers
 * set these flags, and the running timer checks them on its next tick, so a pause stops it and a
 * resume builds a new timer from the last recorded time. When the countdown ends, or the user
 * presses next, the screen opens Pause_9. Back opens Pause_8. Spoken prompts depend on the "voz"
 * preference and the whistle on "pito".
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance holds one exercise's fixed data, which onCreate sets. It owns the single active
 * countdown, which is replaced on resume and cancelled in onDestroy.
 */
public class MainActivity8 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * True stops the GIF and makes the next timer tick cancel that timer. Only the continue button
     * sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by back, next and exit. Along with isPaused, it stops onFinish from navigating once the
     * screen has already been left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished value written by onTick; the continue button uses it as the length
     * of the new countdown.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor. Setting isPaused makes the
                // running timer cancel on its next tick while the dialog is open.
                new DialogInfoClases4Nivel1Entreno6(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView nameTextView = findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed: the GIF view stays empty but
        // the countdown and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies are needed so the anonymous click listener below can capture these values
        // for the detail screen extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                MainActivity8.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It also sets the progress scale below, because progress is
        // millisUntilFinished divided by duration*10.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Continue does nothing unless the screen is paused. This stops a second timer
                // from starting while one is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume starts a new timer from the last remaining time recorded by a tick. The
                // old timer is cancelled first, before the new one starts.
                long timeRemaining = MainActivity8.this.timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // The new timer counts down only the remaining time, not the full duration. Its
                // callbacks match the first timer, so ticks keep updating timeRemaining for a
                // later pause.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50, and under 400 ms gives 0, so the bar drains linearly from
                            // 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity8.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = MainActivity8.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The timer is not cancelled here. Setting isPaused makes the next tick, within
                // about 100 ms, call cancel() and leave timeRemaining at its last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Both flags are set before leaving, so a pending tick cancels the timer and a
                // late onFinish cannot also start Pause_9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_back = MainActivity8.this.getResources().getString(R.string.pausa);
                    if(ejercicioName != null){
                        // The spoken text is the "pausa" string directly followed by the current
                        // exercise name; next uses the following exercise's name.
                        texto_back = texto_back + ((CharSequence) ejercicioName);
                    }
                    ttsManager.initQueue(texto_back);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                MainActivity8.this.startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant;
                // finish() removes this screen so back navigation does not return to it.
                MainActivity8.this.overridePendingTransition(0, 0);
                MainActivity8.this.finish();
            }

        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_next = MainActivity8.this.getResources().getString(R.string.pausa);
                    if(ejercicioNext != null){
                        texto_next = texto_next + ((CharSequence) ejercicioNext);
                    }
                    ttsManager.initQueue(texto_next);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                MainActivity8.this.startActivity(intent);
                MainActivity8.this.overridePendingTransition(0, 0);
                MainActivity8.this.finish();
            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog appears while the exercise pauses. Closing it with either
                // non-exit button leaves isPaused true, so the countdown resumes only through the
                // continue button.
                new DialogCerrarRutina(MainActivity8.this);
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
                // Sends a plain-text store link through the system chooser; the exercise is paused
                // first.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                MainActivity8.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // The progress bar and timer text must be assigned before the timer starts, because onTick
        // writes to both. The 180-degree rotation mirrors the bar, so the fill drains from the
        // opposite side.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS is created here, after the listeners are registered but before any of them can run,
        // because they call initQueue only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms. The timer fires every 100 ms, so the text shows whole
        // seconds by integer division, for example 39950 shows 39.
        long timeInMilliseconds = duration * 1000;
        timer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // After a pause or a navigation a finish is ignored. Only a countdown that runs to
                // zero undisturbed moves on automatically.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; onStop stops it when hidden. The
        // pause flags and the timer are left untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows a borderless dialog with a transparent background; callers
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that, if the timer is still running, it neither
                    // ticks the UI nor navigates after the activities close.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the workout screen is
                    // opened from the application context.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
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
     * Runs only from an undisturbed onFinish. It zeroes the bar because the last tick may have
     * left a small nonzero value. It also plays the optional whistle and speaks the next exercise,
     * then moves to the pause screen the same way the next button does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto_next = MainActivity8.this.getResources().getString(R.string.pausa);
            if(ejercicioNext != null){
                texto_next = texto_next + ((CharSequence) ejercicioNext);
            }
            ttsManager.initQueue(texto_next);
        }

        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        MainActivity8.this.startActivity(intent);
        MainActivity8.this.overridePendingTransition(0, 0);
        MainActivity8.this.finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty, so load
        // and close events have no effect.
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

    /**
     * Banner ad pause and resume follow the activity lifecycle. The null checks cover lifecycle
     * calls made before onCreate has assigned the banner.
     */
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
        // Cancelling here stops a countdown that is still running from calling onTick or
        // onCountdownFinish after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
