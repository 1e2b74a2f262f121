/*
 * Runs one timed exercise screen: it sets a fixed exercise name, description, GIF asset and video
 * key, plays the GIF from assets, and counts down 25 seconds in 100 ms ticks, updating a seconds
 * label and a progress bar. Buttons pause, resume, open a detail screen or info dialog, share,
 * jump back to Pause_4 or forward to Pause_5, or open an exit dialog. All of these share the
 * isPaused and isCanceled flags: handlers only set them, and the running timer reads them on each
 * tick to cancel itself, while timeRemaining carries the last tick's value into a resumed timer.
 * When the countdown ends with neither flag set, onCountdownFinish whistles, speaks the next
 * exercise and opens Pause_5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the exercise; while true, the running timer cancels
     * itself on its next tick, and Continue acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (skip back, skip forward, exit), so a timer that still
     * reaches onFinish does not also open Pause_5; Continue clears it again.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Passed to the ad request as a test device, so that device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last unpaused tick; Continue builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno8 cuadroDialogo = new DialogInfoClases6Nivel2Entreno8(MainActivity4.this);
            }
        });

            // The exercise shown here is fixed; ejercicioNext holds the following exercise's name,
            // spoken when moving forward.
            ejercicioName = getResources().getString(R.string.z01);
            ejercicioDesc = getResources().getString(R.string.Desc_z01);
            ejercicioGif = "z01.gif";
            ejercicioVideo = "qcRAk5ydfu0";
            ejercicioNext = getResources().getString(R.string.z38);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        final TextView textView_titulo = ((TextView)findViewById(R.id.titulo));
            textView_titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into a byte array; if the asset cannot be opened
            // the exception is swallowed and the animation is skipped.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {

        }

        // Captured in locals for the detail listener below, which sends them as Intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first stops the countdown while the detail screen is open; the user must
                // press Continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mainIntent = new Intent(MainActivity4.this, DetailActivityClases.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                MainActivity4.this.startActivity(mainIntent);
            }
        });

            ((ImageView)findViewById(R.id.ejer9)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.ejer10)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // Preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both read with a
        // default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, so duration is always 25 seconds here.
        String durationString = "25";
        duration = Integer.parseInt(durationString);

        /* Banner Ad */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining;
                remaining = timeRemaining;

                // The old timer is cancelled in case it has not yet reached the tick that would
                // cancel it itself; otherwise two timers could update the label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This check is how pause and exit stop the timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scale as the first timer: with duration 25, 12500 ms left gives
                            // 12500 / 250 = 50.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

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
                }.start();
                // Spoken cues play only when the "voz" preference is on, which it is by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_si = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_si);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_si = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_si);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the old timer's next tick cancels it, and its onFinish, if
                // reached, returns without advancing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_si = getResources().getString(R.string.pausa);
                    // Moving back announces the current exercise name, while moving forward
                    // announces ejercicioNext.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(texto_si + ejercicio);
                }

                Intent mainIntent = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(mainIntent);
                // Passing 0 for both animations switches to the pause screen with no transition.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so it is not returned to with
                // a stopped countdown.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_si = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto_si + ejercicio);
                }

                Intent mainIntent = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, with the exercise paused behind
                // it.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a plain-text store link through the system chooser, after pausing the
                // exercise.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent,"Share with")); // Share options
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it fills from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created here, after the button handlers that use it were set;
        // those handlers run only on clicks, after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duracion;
        // 25 × 1000 = 25000 ms; the label uses integer division, so 24999 ms left shows 24.
        duracion = duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause, info, close, skip and back actions only set isPaused or isCanceled,
                // and the next tick (at most 100 ms later) cancels the timer. Until that tick,
                // timeRemaining keeps the last value written.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time maps to 0–100: 25000 / 250 = 100 at the start and 12500 / 250
                    // = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer is paused, stop the countdown
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // A timer that reaches its end while paused or canceled must not move the workout
                // on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves the screen directly; it pauses and asks
        // through the exit dialog instead.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows a transparent, untitled exit dialog with close, exit and continue buttons,
     * all wired inside the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it just like Cerrar and Continuar;
            // all of these leave the exercise paused until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first stops a timer that finishes during the exit from also
                    // opening Pause_5.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before Clase6Nivel2Entreno8 is
                    // started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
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

    private void onCountdownFinish() {
        // Progress is set to 0 explicitly, since the last tick may have left the bar above zero.
        progressBar.setProgress(0);
        /*****boton pitar**********/
        if (sharedPref.getBoolean("pito", true)) {
           // The whistle plays only when the "pito" preference is on, which it is by default.
           SoundPool.playWhistle(getApplicationContext());
        }
        /*********texto**************/
        if (sharedPref.getBoolean("voz", true)) {
            String texto_si = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto_si + ejercicio);
        }
        // Natural completion goes to Pause_5, the same screen as the skip-forward button.
        startActivity(new Intent(MainActivity4.this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /* Sets up the bottom banner ad. */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for
        // the bottom banner.
        mBottomBanner.setAdListener(new AdListener() {
            // Both ad callbacks are empty, so loading or closing the ad changes nothing on screen.
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Called when returning to the activity
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity; the null check guards
            // calls made before onCreate assigned it.
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer from calling onCountdownFinish and starting
        // Pause_5 after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
