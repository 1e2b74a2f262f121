/*
 * Runs one timed exercise of a workout: onCreate loads the exercise texts and GIF, wires the
 * buttons and starts a 50-second countdown that drives the timer text and the progress bar. Every
 * handler and both timer callbacks share the flags isPaused and isCanceled. Either flag makes the
 * next tick cancel the timer and turns onFinish into a no-op. timeRemaining keeps the last ticked
 * milliseconds, so Continue can build a fresh timer from it. An uninterrupted countdown ends in
 * onCountdownFinish, which plays the optional whistle and speech and then swaps this screen for
 * Pause_10.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * ejercicioNext is only spoken, when the right arrow or the finished countdown moves on to the
     * following exercise.
     */
    String ejercicioName, ejercicioGif, ejercicioNext, ejercicioDesc, ejercicioVideo; // strings

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Assigned near the end of onCreate; the click handlers that call it cannot fire until
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * In seconds; used both for the timer length (duration * 1000 ms) and as the progress divisor
     * (duration * 10).
     */
    private int duration; // duration for each exercise

    /**
     * Raised by pause, info, share, close and back, and cleared only by Continue, so after any of
     * those the countdown waits for Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when this screen is leaving (arrows or exit); it stops ticks and blocks onFinish, so
     * a late callback cannot navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it is 0 before the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Used as the test device id in the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // exercise strings
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        // File name of the GIF in the app assets, derived from the exercise key.
        ejercicioGif = "z88" + ".gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        // set exercise name text
        TextView textName = findViewById(R.id.titulo);
        textName.setText(ejercicioName);

        // show exercise gifs
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        byte[] bytes;
        // A missing or unreadable asset ends in the empty catch: no animation is shown, but the
        // rest of onCreate and the countdown still run.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Fixed values captured by the info listener and sent to the detail screen as extras
        // "titulo", "desc", "gif" and "video".
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView mImageEjercicio = findViewById(R.id.ejer9);
        mImageEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown before the detail screen opens, so it cannot expire in the
                // background; Continue restarts it afterwards.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // get preferences and exercise duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 50 s; preferences are not consulted for the length, only for the "voz" and "pito"
        // cues.
        String dura = "50";
        duration = Integer.parseInt(dura);

        ImageView infobutton = findViewById(R.id.buttonInfoClases);
        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first so the countdown does not keep running under the info dialog.
                isPaused = true;
                new DialogInfoClases23NoEquip(MainActivity9.this);
            }
        });

        /*  ADMOB ads */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning while not paused prevents starting a second timer alongside the
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the new timer starts, since its ticks update timeRemaining; e.g. a
                // pause at 12,800 ms restarts with 12,800 ms, showing 12 and progress 25.
                final long remaining = timeRemaining;
                // The previous timer may still be live if no tick has come since the pause;
                // cancelling it leaves exactly one timer counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int maxProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(maxProgress);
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
                // Announces the resume unless the "voz" preference is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // pause button is clicked at any given time of the countdown
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled directly; isPaused, set below, makes its next tick
                // within about 100 ms call cancel(), and timeRemaining holds the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are raised before navigating, so no leftover tick or onFinish updates
                // the views or opens Pause_10 again.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.pausa);
                    // Speaks the pause prompt with this exercise's own name, since the earlier
                    // pause screen leads back into it.
                    ttsManager.initQueue(sn_pause+ejercicioName);
                }

                // The left arrow goes to the pause before this exercise, announcing the current
                // exercise; the right arrow and the natural finish both go to Pause_10 and announce
                // the next one.
                Intent i = new Intent (MainActivity9.this, Pause_9.class);
                startActivity(i);
                // No transition animation, and finish() drops this exercise from the back stack.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.pausa);
                    // Speaks the pause prompt followed by the next exercise name, matching the cue
                    // that a natural finish gives.
                    ttsManager.initQueue(sn_pause+ejercicioNext);
                }

                Intent i = new Intent (MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing or continuing the dialog only dismisses it; isPaused remains true until
                // the Continue button on this screen is pressed.
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();  // stop the gif animation
                isPaused = true; // Stop the countdown

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Opens the system chooser with a plain-text store link while the countdown is
                // paused.
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar empties toward the opposite edge as its value drops.
        progressBar.setRotation(180); // decrease progressbar
        textView = findViewById(R.id.timer);

        // init text to speech services
        ttsManager = new TTSManager();
        // Speech starts only after every listener is attached; no click can reach initQueue
        // earlier.
        ttsManager.init(this);

        // start countdown timer
        int timerduration = duration * 1000;
        // 50 × 1000 = 50,000 ms with a 100 ms interval, so the display refreshes about ten times
        // per second.
        countDownTimer = new CountDownTimer(timerduration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by 500 maps 50 s onto 100..0: 50,000 ms gives 100, 10,000 gives 20,
                    // and below 500 ms gives 0.
                    int maxProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(maxProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer when paused or canceled
                }
            }
            @Override
            public void onFinish() {
                // After a pause or a navigation the finish is ignored, so only an unbroken
                // countdown advances.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // start gif animation
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop gif animation
        gifImageView.stopAnimation();

    }

    /**
     * Without a call to super, back cannot close the screen; it pauses and offers the exit dialog
     * instead.
     */
    @Override
    public void onBackPressed() {

        new MainActivity9.DialogCerrarRutina (MainActivity9.this );
        gifImageView.stopAnimation();  // stop the gif animation
        isPaused = true; // Stop the countdown

    }

    // execute pause activity as a timer completes
    private void onCountdownFinish() {

        // on finish make progressbar = 0
        int maxProgress = 0;
        // Set to 0 explicitly, because the final tick can leave a small value such as 1 at 600 ms.
        progressBar.setProgress(maxProgress);

        // whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            // Plays unless "pito" is stored as false; it is separate from the "voz" speech cue.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String sn_pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sn_pause+ejercicioNext);
        }

        Intent i = new Intent (MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Created only for its side effect; the constructor builds, wires and shows the dialog, and
     * nothing keeps a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like Continuar, so the countdown stays paused.
            dialog.setCancelable(true);
            // Clears the window background so only the shape from the dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button   buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button   buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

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
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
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

    /*  ADMOB */
    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID marked as a test device, then loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The callbacks are empty, so ad events never affect the workout flow.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        if (mBottomBanner != null) {
            // Banner resume and pause mirror the activity lifecycle; the null checks cover a
            // banner view that was not found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the active timer so no tick or finish touches views or opens screens after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
