/*
 * Runs one timed exercise screen in a workout sequence. It shows a GIF read from the app's assets
 * and counts down 35 seconds on a label and a progress bar. When the count ends it can play a
 * whistle and a spoken cue, depending on the "pito" and "voz" preferences, then replaces itself
 * with the next pause screen. The pause, resume, skip, info, share, close and back controls all
 * work through two shared flags, isPaused and isCanceled. Each tick of the running CountDownTimer
 * checks those flags, and resuming builds a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it sets both the starting milliseconds (duration * 1000)
     * and the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both skip buttons; only the play button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the dialog's exit button so that a stopped timer's onFinish
     * never navigates; the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent accepted tick; it stays 0 until the first tick
     * records a value, and resuming counts down from it.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(orientation);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoWorkout = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoWorkout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Stopping the GIF and raising isPaused makes the running timer call cancel() on
                // its next tick, so the countdown halts while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno1(MainActivity14.this);
            }
        });

        // Define variables.

        ejercicioName = (getResources().getString(R.string.trx_13));
        ejercicioDesc = (getResources().getString(R.string.trx_13));
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = (getResources().getString(R.string.trx_14));

        // Set view background and name workout

        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_06);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // Set gif exercise

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory for GifImageView; if the asset can't be read, the
            // exception is dropped and the screen continues without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Define variables.

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Set image exercise.

        final ImageView icon = findViewById(R.id.ejer14);
        icon.setImageResource(R.drawable.ic_tool_8);

        // Info exercyse

        LinearLayout infoWorkout = (LinearLayout) findViewById(R.id.info);
        infoWorkout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Hands the four strings to the detail screen under the keys "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds

        duration = Integer.parseInt("35");

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continue timer and progress bar
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second press can't start a second timer alongside a
                // running one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last tick's remaining time rather than the full duration; the
                // old timer is cancelled first, so only this one drives the views.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The non-short-circuit & gives the same result as && here; once either
                        // flag is set, the tick stops updating the views and calls cancel() on
                        // this timer.
                        if (!isPaused & !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division turns remaining time into a 0–100 scale: with 35
                            // seconds, 17500 ms left gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on accepted ticks, so a later resume continues from the
                            // last value shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after a pause or skip is dropped, so
                        // onCountdownFinish can't navigate a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice cues play unless the preference has been stored
                // as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = (getResources().getString(R.string.sn_weiter));
                    // ttsManager is created near the end of onCreate, before any click can reach
                    // this listener.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause timer and progress bar
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(sn_pause);
                }

                // The timer itself isn't cancelled here; it calls cancel() on its own next tick
                // once it sees isPaused.
                isPaused = true;
            }
        });

        // Previous break

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Raising both flags stops the running timer and disables its onFinish, so only
                // the explicit navigation below moves the user on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = (getResources().getString(R.string.pausa));
                    String sn_excersise = ejercicioName;
                    ttsManager.initQueue(sn_pausa + sn_excersise);
                }

                // Goes back to the pause screen before this exercise, while the right button goes
                // forward to the same screen a natural finish reaches.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Disables the transition animation; finish() removes this screen so back doesn't
                // return to a stopped exercise.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next break

        ImageView rightRightHalt = (ImageView) findViewById(R.id.right);
        rightRightHalt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = (getResources().getString(R.string.pausa));
                    String sn_excersise = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + sn_excersise);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close dialog

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the leave-or-continue dialog; because isPaused stays true, choosing
                // continue leaves the countdown stopped until play is pressed.
                new DialogCerrarRutina(MainActivity14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share workout

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser; the exercise is paused
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Timer and progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it drains toward the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // setup sounds
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // start counter
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused & !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start(); // Set start
    }

    //Run gif

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    // Stop gif

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Ask before leaving and stop gif

    @Override
    public void onBackPressed() {

        // super isn't called, so back never leaves directly; it opens the same dialog as the close
        // button and pauses the exercise.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // On countdown finish
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value such as 0–2 on it.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_pausa = (getResources().getString(R.string.pausa));
            String sn_excersise = ejercicioNext;
            ttsManager.initQueue(sn_pausa + sn_excersise);

        }

        // Same destination as the right-arrow button.
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Close routine dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog in one step; callers don't keep the
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the exercise stays paused until play is pressed.
                    dialog.dismiss();
                }
            });

            dialogExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any timer still running, then finishAffinity() closes this task's
                    // activities before the routine's start screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });
            dialogContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing on this screen.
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancelling here keeps a still-pending timer from touching the views after the activity
        // is torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
