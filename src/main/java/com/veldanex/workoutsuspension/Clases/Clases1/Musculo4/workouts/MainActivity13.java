/*
 * Runs one timed exercise screen. onCreate loads the exercise texts and GIF, wires the control
 * buttons and starts a 40-second countdown that updates a seconds label and a circular progress
 * bar on each tick. The timer and every button share the isPaused, isCanceled and timeRemaining
 * fields. Pausing actions make the running timer cancel itself on its next tick, and the continue
 * button builds a new timer from the saved timeRemaining. A countdown that ends unpaused goes
 * through onCountdownFinish to Pause_14, the arrows jump straight to Pause_13 or Pause_14, and a
 * bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Passed to the banner's AdRequest through addTestDevice.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, info-dialog, share, pause, close, back and arrow actions, and cleared only
     * by the continue button; while true, onTick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the quit button of the close dialog, so a timer still
     * running stops and cannot reach onCountdownFinish; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, fixed at 40 in onCreate; both the start time (duration * 1000)
     * and the progress divisor (duration * 10) derive from it.
     */
    private int duration;
    /**
     * ejercicioNext is only spoken, when moving on through the right arrow or a finished
     * countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z46);
        ejercicioDesc = getResources().getString(R.string.Desc_z46);
        // Asset file name that is read into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "z46.gif";
        ejercicioVideo = "udBYUk9Hyro";
        ejercicioNext = getResources().getString(R.string.z47);


        ImageView img = findViewById(R.id.image);


        img.setImageResource(R.drawable.clases_01);

        TextView title;
        title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        final InputStream inputStream;

        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened or read,
            // the exception is swallowed and the screen carries on without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); }
        catch (IOException ignored) { }

        // Detail Exercise
        final String titu = ejercicioName;
        // Final local copies, with titu above, let the anonymous click listener below capture the
        // exercise data for the detail screen.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Icono Herramientas
        ImageView tool;

        tool = findViewById(R.id.ejer13);
        tool.setImageResource(R.drawable.ic_tool_8);


        // Goto Detail Exercise Activity
        LinearLayout ll = findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped when the detail screen returns;
                // onStart restarts only the GIF, and the timer resumes only through the continue
                // button.
                isPaused = true;
                Intent WebViewActivity = new Intent(MainActivity13.this, DetailActivityClases.class);
                WebViewActivity.putExtra("titulo", titu);
                WebViewActivity.putExtra("desc", des);
                WebViewActivity.putExtra("gif", gif);
                WebViewActivity.putExtra("video", video);
                startActivity(WebViewActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second length: the first timer runs 40 * 1000 = 40000 ms and progress is
        // computed as ms / (40 * 10) = ms / 400.
        duration = Integer.parseInt("40");



        // Dialog
        ImageView buttonDialogInfoClases;
        buttonDialogInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM4NoEquip(MainActivity13.this);
            }
        });


        // Google Ads
        // Get Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned on the line above before setUpBottomBanner loads an ad
        // into it.
        setUpBottomBanner();


        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                /* Continuar  */
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replaces any previous timer with a new one starting from timeRemaining, so only
                // one timer updates the views. Example: paused at 23456 ms, a resume shows 23 and
                // progress 23456 / 400 = 58, then counts on from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer in onCreate; keep both in step if the
                        // display or progress rule changes.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // circular progress bar
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); }}
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak); }
            }
        });

        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true; }
        });


        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set before leaving so a still-running timer cancels itself and
                // its onFinish cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textToSpeak);}
                Intent WebViewActivity = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(WebViewActivity);
                // No transition animation makes the switch instant, and finish() removes this
                // exercise screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish(); }
        });


        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);}
                // Opens the same pause screen as a completed countdown, but without the whistle.
                Intent WebViewActivity = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(WebViewActivity);
                overridePendingTransition(0, 0);
                finish(); }
        });


        // Dialog
        ImageView buttonDialogClose;
        buttonDialogClose = (ImageView) findViewById(R.id.buttonClose);
        buttonDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used further; isPaused stops the countdown while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // Share
        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with")); }
        });



        /* Circular progressbar*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by half a turn, so the bar's fill is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // ttsManager, progressBar and textView are assigned only here, after the click listeners
        // above are registered; those listeners rely on clicks arriving after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000, computed in int and then widened to long.
        long durationInMillis = duration * 1000;
        /* Play */
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Runs every 100 ms while not paused: it shows whole seconds left (39999 ms shows 39)
            // and sets progress to ms / (duration * 10), so 40000 ms gives 100 and 20000 ms gives
            // 50. When paused or cancelled the tick cancels the timer instead, leaving
            // timeRemaining at the last unpaused value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // circular progress bar
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); }}
            public void onFinish() {
                // A timer that was paused or cancelled must not advance to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); }
        };
        countDownTimer.start(); }

    /**
     * Inner, non-static class so its buttons can set isCanceled and finish the enclosing activity.
     * Construction builds and shows the confirm dialog at once; the cross and keep buttons only
     * dismiss it, leaving the countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also just dismisses the dialog with the timer still
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonQuit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonKeep = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cross
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            // Leave the routine
            dialogButtonQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the countdown as cancelled so it stops on its next tick while the
                    // routine list opens. The dialog is then dismissed and this activity finishes.
                    isCanceled = true;
                    Intent WebViewActivity = new Intent(getApplicationContext(),
                            Clase1ActivityMusculo1.class);
                    startActivity(WebViewActivity);
                    dialog.dismiss();
                    finish();
                }
            });

            // Close Dialog
            dialogButtonKeep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; onStart and onStop do not touch the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super: back opens the close-routine dialog and pauses instead of leaving
        // the exercise.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Reached only from an unpaused, uncancelled timer's onFinish. It clears the progress bar,
     * whistles if "pito" is on (default true) and announces ejercicioNext, then replaces this
     * activity with Pause_14 without a transition.
     */
    private void onCountdownFinish() {
        // Progress Bar
        progressBar.setProgress(0);
        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Builds a request with DEVICE_ID as test device and loads it into the banner; both
        // listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }


    // Resume banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed here, paused in onPause and destroyed in onDestroy, each behind a
        // null check on the view found in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks that would otherwise update views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
