/*
 * Drives one timed exercise in routine 22, using the same design as its sibling exercise screens.
 * onCreate reads the exercise strings, loads the GIF from assets, registers a listener on every
 * control, and launches a 100 ms-tick countdown over duration seconds that writes the seconds left
 * and a progress value. The isPaused and isCanceled fields are shared by all listeners and both
 * timer versions: setting either makes the running timer cancel itself on its next tick, and
 * timeRemaining lets continue rebuild a timer where the last one stopped. Finishing unpaused leads
 * through onCountdownFinish to Pause_8, the arrows go to Pause_7 or Pause_8, and close or back
 * open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * The five exercise fields are filled once in onCreate; ejercicioNext names the following
     * exercise for speech on the way to Pause_8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Bottom ad view, loaded in setUpBottomBanner and driven by onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds per run, set from "50" in onCreate: the first timer gets 50000 ms and progress
     * divides by 500.
     */
    private int duration;
    /**
     * Stays null until the end of onCreate; every use is inside a listener or onCountdownFinish,
     * which run only after it is set.
     */
    private TTSManager ttsManager = null;

    /**
     * True after any pausing action; the running timer cancels itself on its next tick, and
     * continue acts only while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised alongside isPaused when leaving this screen; continue lowers both again.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds from the newest unpaused tick, at most 100 ms old; zero before the
     * first tick, and the length of each timer built by continue.
     */
    private long timeRemaining = 0;

    /**
     * Default shared preferences, read for "voz" before each spoken cue and for "pito" at the end.
     */
    private SharedPreferences sharedPref;

    /**
     * Shared by the animation calls in the listeners, onStart and onStop.
     */
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z67);
        ejercicioDesc = getResources().getString(R.string.Desc_z67);
        // Asset name loaded below and also passed as the gif extra; the video string is only sent
        // to the detail screen.
        ejercicioGif = "z67.gif";
        ejercicioVideo = "mW9Pqq1JOgg";
        ejercicioNext = getResources().getString(R.string.z68);

        ((ImageView) (findViewById(R.id.image))).setImageResource(R.drawable.clases_22);

        ((TextView) (findViewById(R.id.titulo))).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the complete GIF asset as bytes. An IOException is ignored, so the view gets no
        // bytes but the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        // Final locals captured by the info listener, because the anonymous class reads them after
        // onCreate returns.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Detail opens with the countdown paused, and it stays paused on return until
                // continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 50, because the parsed text is fixed.
        duration = Integer.parseInt("50");

        ImageView ejercicioInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The new object is not stored; the countdown stays paused until continue.
                new DialogInfoClases22NoEquip(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while a countdown runs; only a paused screen can be resumed.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a new countdown from the time saved by the last tick before
                // the pause. The earlier timer is cancelled just above, so only one timer updates
                // the views at a time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 12900 ms displays 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Example with duration 50: 12900 ms left gives 12900 / 500 = 25.
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so a later pause resumes from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a pause or exit made during the final interval, which
                        // would otherwise still move to Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Started after assignment, so the field holds the running timer for the next
                // continue or onDestroy to cancel.
                countDownTimer.start();
                // Speech plays unless "voz" was stored as false, since the default is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No timer call here: the next tick, within 100 ms, sees the flag and cancels, so
                // up to one interval passes before the count stops.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are raised so the running timer cancels itself and its onFinish
                // cannot also open Pause_8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String soundName = ejercicioName;
                    ttsManager.initQueue(sn + soundName);
                }

                // The left button goes to Pause_7, the screen before this exercise. The right
                // button and a finished countdown both go to Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Switches with no animation; finish removes this screen, so back from Pause_7
                // does not land here.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same flag setting as the left button, for the same reason.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String soundNameNext = ejercicioNext;
                    // Pause phrase plus the next exercise's name, matching the text
                    // onCountdownFinish speaks.
                    ttsManager.initQueue(sn + soundNameNext);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the new object is not kept.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, then offers a plain-text share through a chooser; returning leaves
                // the countdown paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated a half turn, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered; they read the field only when clicked, which
        // happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // Initial countdown of duration*1000 ms at 100 ms ticks; its logic is identical to the
        // timer rebuilt by continue.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With 50 seconds, a full 50000 ms gives 100 and 0 ms gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Any pause or exit made before the end turns this into a no-op.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back pauses and opens the exit dialog instead of leaving.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Shows a cancelable dialog with no title and a transparent window background. Close and
         * continuar only dismiss, so the countdown stays paused; salir sets isCanceled so no timer
         * moves on, then leaves for Clase22Activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //set content area
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    // finish only marks this activity to close after the handler returns, so
                    // startActivity below still runs from it.
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase22Activity.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * This runs when a countdown reaches zero without being paused. It plays the whistle unless
     * "pito" is false, announces the next exercise, and moves on to Pause_8.
     */
    private void onCountdownFinish() {
        // Empties the bar, since no later tick will update it.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String soundNameNext = ejercicioNext;
            ttsManager.initQueue(sn + soundNameNext);
        }

        // Same destination and spoken text as the right button.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // Each call builds one request and loads it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events have no effect here.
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
        // Resumes the banner when the screen resumes.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Only the banner pauses; the countdown keeps ticking because isPaused is not set here.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick touches views after destruction, then releases the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
