/*
 * Shows one timed exercise: its title, an animated GIF read from the app's assets, a 40-second
 * countdown with a progress bar, and a bottom banner ad. Every button handler and each
 * CountDownTimer share the isPaused and isCanceled flags. Handlers only set these flags, and the
 * running timer cancels itself on its next tick, leaving the last remaining time in timeRemaining
 * so the continue button can restart from it. When the countdown ends with neither flag set, or an
 * arrow is tapped, the screen may speak a cue, then opens Pause_5 (forward) or Pause_4 (left
 * arrow) without a transition animation and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.DialogInfoClases7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases7.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases7.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Default shared preferences, read at each use. This means "voz" (speech) and "pito"
     * (whistle), both true when unset, take effect on every cue.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 40 in onCreate. It also scales the progress value:
     * millisUntilFinished / (duration * 10) runs from 100 at the start down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /* Hashed ID of a device registered as a test device, so that it receives
     * test ads instead of real ones. */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * Set by pause, info, close, share, back and the arrows. The running timer checks it on each
     * tick and cancels itself, and onFinish skips moving on while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (the arrows, or Salir in the close dialog), so a timer
     * still pending cannot also trigger onCountdownFinish. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running timer; continue builds the new timer from it. It
     * stays 0 until the first tick, so pausing before any tick restarts with 0 ms.
     */
    private long timeRemaining = 0;
    /**
     * Exercise data set once in onCreate. The current and next names are also spoken by the arrows
     * and on finish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";
        ejercicioNext = getResources().getString(R.string.z21);

        // Slots ejer11 to ejer15 of the shared layout are hidden for this exercise; ejer4 gets its
        // icon further down.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Load bytes from assets
        try {
            // The whole GIF is read into memory and handed to the view as bytes. On an IOException
            // the empty catch leaves the view without data and setup carries on.
            final byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them; they hold the
        // values as they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer4);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // The timer is paused before the detail screen opens. On return it stays paused until
        // continue is tapped, even though onStart restarts the GIF.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "40";
        // The duration comes from a fixed string, not from sharedPref. Changing it also changes
        // the progress scale (see duration).
        duration = Integer.parseInt(durationString);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called, with this activity as context; the timer is
                // paused before it.
                DialogInfoClases7NoEquip dialogoInfoClase7NoEquip = new DialogInfoClases7NoEquip(MainActivity4.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 23,400 ms, the new timer runs for 23,400 ms, so the display
                // resumes at 23 and the bar at 58 (23,400 / 400).
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // This is needed because both flags have just been cleared: an old timer that
                    // has not ticked since the pause would otherwise keep running next to the new
                    // one.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds rounded down (39,950 ms shows 39) and divides by
                        // duration * 10, which is 400 for 40 s, so 20,000 ms gives a bar value of
                        // 50.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // If a pause or cancel came after the last tick, the exercise does not
                        // advance; continue then restarts from timeRemaining.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue uses ttsManager, which exists by now because it is created at the
                // end of onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(talk);
                }
            }
        });

        ImageView button2 = findViewById(R.id.pausa);
        // Pause only sets the flag. The timer keeps going until its next tick sees the flag and
        // cancels, so the seconds and bar freeze at their last shown values.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talk);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the current timer cancels itself and
                // cannot also run onCountdownFinish and open Pause_5. The spoken cue joins the
                // pausa string and the current name with no separator.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.pausa);
                    String talk2 = ejercicioName;
                    ttsManager.initQueue(talk + talk2);
                }
                // The left arrow goes to Pause_4. overridePendingTransition(0, 0) switches without
                // animation, and finish removes this screen from the back stack.
                final Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                MainActivity4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Same steps as the left arrow, but it announces the next exercise and opens Pause_5, the
        // same target as onCountdownFinish, without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.pausa);
                    String talk2 = ejercicioNext;
                    ttsManager.initQueue(talk + talk2);
                }
                final Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                MainActivity4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is paused, and neither Cerrar nor Continuar in the dialog resumes it,
                // so the on-screen continue button is still needed afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser. The timer is paused first
                // and stays paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so as progress falls from 100 to 0 it
        // shrinks from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // ttsManager, progressBar and textView are all assigned before the first timer starts,
        // because its onTick and onCountdownFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms in total, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // First countdown of the screen. Its tick and finish logic matches the timer built by
        // continue.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
    }

    @Override
    protected void onStart() {
        // Only the animation restarts here. isPaused is left alone, so a paused countdown stays
        // paused.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the GIF while the screen is hidden; the timer is not touched.
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the close dialog instead of finishing.
        // The timer pauses as it does with the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an onFinish that found neither flag set. It zeroes the bar, plays the whistle
     * and speaks the next exercise if enabled, then moves on to Pause_5 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String talk = getResources().getString(R.string.pausa);
            String talk2 = ejercicioNext;
            ttsManager.initQueue(talk + talk2);
        }
        final Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        MainActivity4.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Close-confirmation dialog, built and shown in its constructor. As an inner class it writes
     * the activity's isCanceled and calls its finish. Cerrar and Continuar only dismiss; Salir
     * leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, and the timer stays paused as it does
            // with Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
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
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7Activity.class));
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
     * Builds a banner request marked with the test device ID, loads it, then attaches a listener
     * whose callbacks do nothing.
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

    @Override
    public void onResume() {
        // Banner resume, pause and destroy follow the activity's own lifecycle callbacks.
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
        // Cancels any timer still pending so it cannot call onCountdownFinish after the activity
        // is gone; the banner is destroyed next.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
