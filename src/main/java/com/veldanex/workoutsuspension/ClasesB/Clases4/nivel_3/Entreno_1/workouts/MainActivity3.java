/*
 * Runs one timed exercise screen: the title, an animated GIF read from the app assets, and a
 * 45-second countdown shown as whole seconds and as a progress bar. Whistle and spoken cues are
 * gated by the "pito" and "voz" preferences. Handlers pause or stop the countdown only by setting
 * isPaused or isCanceled, which the running timer checks on each tick before cancelling itself,
 * and continue rebuilds a timer from timeRemaining. An uninterrupted finish or the right button
 * moves on to Pause_4 with the next exercise announced, left goes to Pause_3, and closing asks for
 * confirmation first.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps at most one referenced timer in countDownTimer: continue cancels it before replacing it,
 * and onDestroy cancels the current one.
 */
public class MainActivity3 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is only spoken, in the cues for right and for the end of
     * the countdown, and is never shown on screen.
     */
    String ejercicioNext;

    // sound
    private TTSManager ttsManager = null;
    // timer state flags
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit, and cleared by continue. While it is set, onFinish
     * skips onCountdownFinish, so this screen does not navigate a second time.
     */
    private boolean isCanceled = false;
    // for the timer
    private int duration;        // in seconds
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Only ticks that pass the flag check update it, so after a pause it holds the value from the
     * last tick before the pause.
     */
    private long timeRemaining = 0; // remaining time

    // preferences
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to every ad request here through addTestDevice, so a device with this id is served
     * test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flags the pause before the info dialog opens, so the countdown halts on its next
                // tick. Only continue clears the flag again.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel3Entreno1 dialogInfoClases = new DialogInfoClases4Nivel3Entreno1(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. If it cannot be opened or read, the exception
            // is dropped and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies let the info listener capture these values and pass them to the detail
        // screen as the extras titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des =  ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // get the preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get the duration
        String durationStr = "45";

        // convert to global
        duration = Integer.parseInt(durationStr);

        // ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Requests the banner ad once. onResume, onPause and onDestroy below then manage the same
        // view.
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only while paused. Each resume builds a new timer that starts from
                // timeRemaining rather than from the full 45 seconds.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Drops the earlier timer so that two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // start countdown timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // ms / (45 * 10): 45000 ms gives 100, 22500 gives 50 and anything
                            // under 450 gives 0. After a resume, the bar stays relative to the
                            // full set.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is where a pause or exit actually ends a timer: handlers only
                            // set flags, and the timer cancels itself on the next tick.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips navigation when a flag is set, because left, right or exit has
                        // already moved on, or a pause is holding the screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // get the current TTS type
                String tts;
                // "voz" defaults to true. ttsManager is created later in onCreate, but clicks only
                // arrive after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    // sound = ON
                    tts = getResources().getString(R.string.sn_weiter);
                    // speak
                    ttsManager.initQueue(tts);
                }
            }
        });

        // click pause button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // get the current TTS type
                String tts;
                if (sharedPref.getBoolean("voz", true)) {
                    // sound = ON
                    tts = getResources().getString(R.string.sn_pause);

                    // speak
                    ttsManager.initQueue(tts);
                }

                // pause the timer
                isPaused = true;
            }
        });

        // click left button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets both flags so the timer stops on its next tick and its onFinish cannot also
                // open Pause_4.
                isPaused = true;
                isCanceled = true;

                // get the current TTS type
                String tts;
                if (sharedPref.getBoolean("voz", true)) {
                    // sound = ON
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name, with no separator added here.
                    tts = pausa + ejercicioName;

                    // speak
                    ttsManager.initQueue(tts);
                }

                // Going back opens Pause_3, while forward and finish open Pause_4.
                // overridePendingTransition(0, 0) makes the swap instant.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // click right button
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // get the current TTS type
                String tts;
                if (sharedPref.getBoolean("voz", true)) {
                    // sound = ON
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks the same cue as onCountdownFinish, so skipping forward and finishing
                    // naturally sound alike.
                    tts = pausa + ejercicioNext;

                    // speak
                    ttsManager.initQueue(tts);
                }

                // Skipping forward leads to the same Pause_4 screen that a natural countdown
                // finish opens.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows it immediately. The timer is paused alongside
                // and stays paused if the dialog's continue is chosen, because that only dismisses
                // it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses first, then shares a fixed store link as plain text through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // get the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn makes the bar fill and drain from the opposite end to its default direction.
        progressBar.setRotation(180);
        // get the timer texrview
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // start countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // or share screen. isPaused is left as it is, so the countdown still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //////////////////////////////////////////////////////////////////////////////ACTIVAR DIALOG
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirm dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //////////////////////////////////////////////////////////////////////////////DIALOG
    private class DialogCerrarRutina{
        /**
         * Builds a title-less, transparent-backed dialog and shows it from the constructor alone.
         * The close icon and continue button only dismiss it, leaving the exercise paused.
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
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown so its onFinish cannot open Pause_4 after the user has
                    // chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task, and
                    // then Clase4Nivel3Entreno1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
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
     * Runs only when a timer reaches zero without being cancelled. It resets the bar, optionally
     * whistles and announces the next exercise, then moves on to Pause_4.
     */
    private void onCountdownFinish() {
        // timeRemaining is not reset here because the screen finishes right after moving to
        // Pause_4.
        progressBar.setProgress(0);

        // get the current whistle type
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // get the current TTS type
        String tts;
        if (sharedPref.getBoolean("voz", true)) {
            // sound = ON
            String pausa = getResources().getString(R.string.pausa);
            tts = pausa + ejercicioNext;

            // speak
            ttsManager.initQueue(tts);
        }

        // finish() after starting Pause_4 removes this screen, so back from the pause screen does
        // not return to the finished exercise.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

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
        // The banner is paused and resumed together with the activity so it does not refresh while
        // hidden.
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
        // Cancels the current timer so it stops calling back into this activity's views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
