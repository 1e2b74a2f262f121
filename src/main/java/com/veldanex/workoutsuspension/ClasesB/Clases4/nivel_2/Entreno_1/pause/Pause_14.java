/*
 * Runs the 40-second rest countdown that comes before the MainActivity14 exercise. onCreate loads
 * the next exercise's title and GIF, wires up the buttons, and starts a CountDownTimer. Every 100
 * ms the timer updates the seconds text and progress bar; when it finishes it may whistle and
 * speak the exercise name, then opens MainActivity14. The handlers share the isPaused and
 * isCanceled flags and the timeRemaining value, and the timer checks the flags on each tick and in
 * onFinish, so stopping it means setting a flag. Resuming goes through the continuar button, which
 * starts a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before MainActivity14. It counts down a fixed number of seconds, then opens
 * that exercise. Pause is cooperative: handlers set isPaused or isCanceled, and the running
 * CountDownTimer cancels itself on its next tick.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * Spoken by the left button when it goes back to MainActivity13; it is read from the trx_12
     * string, one step before ejercicioName.
     */
    String ejercicio0Name;

    /**
     * Shown as the screen title, spoken when the countdown ends or the right button is pressed,
     * and sent as the titulo extra to the detail screen.
     */
    String ejercicioName;
    /**
     * Read from the same string resource as ejercicioName, so the detail screen receives identical
     * titulo and desc extras.
     */
    String ejercicioDesc;
    /**
     * Asset file name: it is opened to fill the GIF view and also sent as the gif extra.
     */
    String ejercicioGif;
    /**
     * Sent unchanged as the video extra to DetailActivityClases.
     */
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the first timer's length and is also the base of the
     * progress percentage on every tick.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by each handler that covers or leaves the screen and read by both timer callbacks; only
     * the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, or the dialog's exit button); the
     * continuar button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by onTick; the continuar button uses it as the length of the
     * restarted timer.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown and the GIF; closing it does not resume
        // them, which needs the continuar button.
        buttonInfoClases.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1 (Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView tituloEjercicio;

        tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if opening or reading fails, the
        // IOException is swallowed and the view stays without an animation.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(gif);
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with colorRojo.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        // Copied into final locals so the anonymous click listener below can capture them; their
        // values are fixed at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout bottoVideo = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the rest does not run out while that screen
        // is in front.
        bottoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before setUpBottomBanner, which calls loadAd on it.
        setUpBottomBanner();

        TextView textPausa;

        textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (speech) switches; both are
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        // Parsed from a fixed string, so duration is always 40 here.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);


        // With duration 40, the timer runs 40 * 1000 = 40000 ms and calls onTick about every 100
        // ms.
        long timeInMilliseconds = duration * 1000L; // Convert the duration to milliseconds
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) { // update the timer every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 12345 ms shows 12. For the bar below,
                    // duration 40 gives a divisor of 400, so 40000 ms is 100 and 20000 ms is 50.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Saved on every running tick so that a later resume continues from the last
                    // value shown, not from the full 40 seconds.
                    timeRemaining = millisUntilFinished;
                }
            }

            // This guard means a timer that reaches its end while paused or canceled starts
            // nothing.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Whistle and speech each depend on their own preference, so either can sound
                // without the other.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Clears the bar, because the last tick left it showing a small remaining value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task. Going back
                // from MainActivity14 therefore does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Shows the exit dialog and pauses; the timer stops on its next tick once isPaused is set.
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before the chooser covers the screen; returning from the chooser does not resume
        // the countdown.
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND with the store link, wrapped in a chooser so the user
                // picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Resume handler: it is the only place that clears isPaused and starts a new timer.
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning when not paused avoids starting a second timer next to one that is
                // still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any old timer is canceled before a new one starts from timeRemaining, so only
                // one timer updates the views.
                long timeInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The progress still divides by the
                // full duration, so after resuming at 20000 ms the bar continues from 50.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) { // update the timer every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Does not call cancel itself: within about 100 ms the next onTick sees isPaused and
        // cancels, and timeRemaining keeps the last shown value.
        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        // Goes back to the previous exercise, MainActivity13, at once and speaks its name.
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled makes the still-running timer cancel on its next tick, so its
                // onFinish cannot also launch MainActivity14 after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Uses finish rather than finishAffinity, so only this screen is closed.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest and opens MainActivity14 at once; both flags are set so the running timer
        // cannot open it a second time.
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // INI Cerrar rutina ---------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so callers only need new
         * DialogCerrarRutina(...). The reference is not kept.
         */
        private DialogCerrarRutina(Context context){
            final Dialog customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, and the countdown stays paused as the
            // caller left it.
            customDialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = customDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = customDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = customDialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons of the dialog only dismiss it; isPaused stays true,
            // so the countdown waits for the screen's continuar button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            // Exit: it cancels the countdown, closes this screen, and opens Clase4Nivel2Entreno1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown so it cannot later open MainActivity14 after the user
                    // has left the routine.
                    isCanceled = true;
                    customDialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            customDialog.show();
        }
    }

    // FIN Cerrar rutina ---------------------------------------------------------------------------

    @Override
    protected void onStart() {
        // The GIF restarts each time the screen becomes visible, even if the countdown is still
        // paused.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is not changed here.
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses, instead of the default back navigation.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device and then loaded into the
        // bottom banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad does not touch the
        // countdown.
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
     * Forwards resume to the banner; the null check covers a banner that was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Forwards pause to the banner so it stops its work while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Cancels the timer so that no tick or finish runs after the activity is destroyed, then
     * releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
