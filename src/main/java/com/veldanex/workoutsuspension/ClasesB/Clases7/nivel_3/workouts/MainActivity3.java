/*
 * Runs the exercise screen that follows MainActivity2. It shows the title and an asset GIF, counts
 * down 50 seconds with a text readout and a rotated progress bar, and then moves on to Pause_4
 * with an optional whistle and spoken cue. The buttons and each timer share isPaused and
 * isCanceled: a timer cancels itself on the first tick that sees either flag set, and its onFinish
 * then does nothing. Pausing keeps the last ticked time in timeRemaining, and play starts a new
 * timer from that value. Left and right leave early for Pause_3 or Pause_4, and close and Back
 * open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as its test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Filled in onCreate. The name becomes the title and the left-button cue, the next name
     * becomes the right-button and finish cue, and desc, gif and video go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It sets the first timer's length (duration * 1000 ms) and
     * the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, Back and both navigation buttons, and cleared only by
     * play. A running timer reads it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog and cleared by play, so a timer that is still running
     * can neither tick the views nor fire onFinish after the screen is left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views. The play button uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation cannot recreate the activity and start a
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Halts the GIF and the countdown while the info dialog is open; play must be
                // pressed to continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases7Nivel3(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        //imagen back
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array, because the GifImageView is fed bytes
            // rather than a stream; the animation starts only after setBytes succeeds.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The GIF stays empty if the asset can't be read
        }

        //info
        final String titu = ejercicioName;
        // Copied into final locals so the anonymous info listener can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);

        // Sets the icon of this screen's ejer3 view.
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing first keeps the countdown from finishing and leaving this screen while
                // the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                // The extras use the keys titulo, desc, gif and video, so the receiving screen
                // must read those same keys.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // Set up preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durat = "50";
        // Parses the constant "50", so duration is 50 and the first timer runs 50000 ms.
        duration = Integer.parseInt(durat);

        // Set up the Bottom Advertisement Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is ignored while a timer is running, so a second timer cannot start
                // alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a fresh timer from the last saved remaining time, and the
                // previous timer is cancelled just above. Clearing both flags first keeps the new
                // timer from cancelling itself on its first tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scale as the first timer, so a resumed run continues
                            // the bar from the point where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the move to Pause_4 if the user paused or navigated while this
                        // timer was ending.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String inicia = getResources().getString(R.string.sn_weiter);
                    // The resume cue is queued after the timer has started, so speech does not
                    // delay the countdown.
                    ttsManager.initQueue(inicia);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause the workout
                gifImageView.stopAnimation();

                // Pause does not cancel the timer itself. The next tick sees isPaused and cancels,
                // so timeRemaining keeps the value from the last tick before the click.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and onFinish returns early.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The cue joins the pause string with the current exercise name.
                    String pau = getResources().getString(R.string.pausa);
                    String proxi = ejercicioName;
                    ttsManager.initQueue(pau + proxi);
                }

                // Goes back to Pause_3 with no transition animation. finish removes this screen
                // from the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer before moving on, so
                // onCountdownFinish can't open Pause_4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String proxi = ejercicioNext;
                    ttsManager.initQueue(pau + proxi);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the exit dialog. The timer stops on its next tick because isPaused is set
                // just below; no dialog button clears that flag.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the countdown does not end while the user is
                // sharing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the timer starts, because its onTick
        // writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is initialised before any listener can use it, since clicks are only delivered after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 49999 ms shows as "49" and the readout
                    // reaches "0" during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 500. 50000 ms gives 100, 25000 ms gives 50 and
                    // 499 ms gives 0, so the bar runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // A timer cancels itself here; pause and navigation rely on this instead of
                    // holding a timer reference.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Call the method when the countdown is finished
                onCountdownFinish();
            }
        }.start();

    }

    //When the activity becomes visible, the gif restarts
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, even when isPaused is true; the
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    //If Main isn't visible, the gif will stop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog instead of closing the screen, and
        // pauses as the close button does.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Both the initial timer and any resume timer end here. The whistle and the spoken cue each
     * depend on their own preference, which defaults to on, and then the screen moves on to
     * Pause_4.
     */
    private void onCountdownFinish() {

        // Clears the bar, because the last tick before finishing can leave it slightly above 0.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the cue use separate preferences, so either can play without the
            // other.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Proceed to the next screen
        if (sharedPref.getBoolean("voz", true)) {
            String pau = getResources().getString(R.string.pausa);
            String proxi = ejercicioNext;
            ttsManager.initQueue(pau + proxi);
        }

        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing after the transition removes this screen from the back stack.
        finish();

    }

    //AdMob
    private void setUpBottomBanner() {

        // The request is built once per onCreate and loaded into the banner right away.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's load and close events have no effect on the
        // workout.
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
        // The banner can be null if onResume runs before it is found, so each lifecycle call on it
        // checks for null.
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
        // Cancels the current timer, so no tick writes to views or starts Pause_4 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its buttons can set the activity's isCanceled and call finishAffinity. The
     * constructor builds and shows the dialog, and callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);
            // The title feature must be requested before setContentView, or the framework rejects
            // the request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout supply its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. isPaused stays true, so the user resumes with
                    // play.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any running timer. finishAffinity closes this screen and
                    // the activities below it in its task, and then the class screen starts fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves like the close icon: it dismisses the dialog and leaves the workout
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
