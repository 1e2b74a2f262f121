package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of the class 9 routine. The countdown runs 45 seconds. The left arrow opens
 * Pause_13, and both the right arrow and the end of the countdown open Pause_14.
 */
public class MainActivity13 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
// INICIO DEL CÓDIGO DEL SONIDO

    private TTSManager ttsManager = null;
// FIN DEL CÓDIGO DEL SONIDO

    private boolean isPaused = false;
    /**
     * Only one timer should be live at a time. Each new timer replaces this field after the old
     * one has been cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left. The continue button clears it again together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which the continue button restarts from. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

// INICIO DEL CÓDIGO DEL SONIDO

    private SharedPreferences sharedPref;
// FIN DEL CÓDIGO DEL SONIDO

// INICIO DEL CÓDIGO DE LA PUBLICIDAD

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
// FIN DEL CÓDIGO DE LA PUBLICIDAD

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The screen is locked to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set content view
        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description, GIF asset and video id are fixed for this screen. ejercicioNext
        // names the following exercise and is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z39);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // get gif image view
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
// INICIO DEL CÓDIGO DE LA GIF PARA CARGAR LOS ASSETS
        InputStream inputStream = null;
        // If the asset is missing or unreadable, the exception is swallowed and the view stays
        // without a GIF. The stream is never closed here.
        try {
            // The GIF is read from the app's assets by file name, so ejercicioGif must match an
            // asset exactly.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){
        }
// FIN DEL CÓDIGO DE LA GIF PARA CARGAR LOS ASSETS

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the detail screen pauses the timer. It does not restart on return
                // and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity13.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
// INICIO DEL CÓDIGO DEL SONIDO

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
// FIN DEL CÓDIGO DEL SONIDO

        duration = Integer.parseInt("45");

        // Show the info dialog
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the exercise. Closing it does not resume the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9NoEquip(MainActivity13.this);
            }
        });

// INICIO DEL CÓDIGO DE LA PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
// FIN DEL CÓDIGO DE LA PUBLICIDAD

        // Resume the exercise from the remaining time
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second tap cannot start another timer on top of a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause and can still be alive, so
                    // it is cancelled before the replacement starts.
                    countDownTimer.cancel();
                }
                // Initialize the CountDownTimer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer was paused or canceled
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Update the TextView with the remaining time
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Update the ProgressBar with the remaining time
                        int progress = (int) (millisUntilFinished / (duration * 10 ));
                        progressBar.setProgress(progress);

                        // Save the time remaining
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A timer paused during its last tick does not move on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
// INICIO DEL CÓDIGO DEL SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but it already exists by the time
                    // any click can run.
                    ttsManager.initQueue(sn_pause);
                }
// FIN DEL CÓDIGO DEL SONIDO
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
// INICIO DEL CÓDIGO DEL SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
// FIN DEL CÓDIGO DEL SONIDO

                // Pause the CountDownTimer
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving. The timer then cancels on its next tick and
                // cannot reach onFinish to start Pause_14 a second time.
                isPaused = true;
                isCanceled = true;

// INICIO DEL CÓDIGO DEL SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken as the pausa text followed directly by the current exercise name,
                    // with no separator added.
                    String sn_pause = getResources().getString(R.string.pausa);
                    String sn_pausa = ejercicioName;
                    ttsManager.initQueue(sn_pause + sn_pausa);
                }
// FIN DEL CÓDIGO DEL SONIDO
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are set first so the running timer cancels itself instead of also starting
                // Pause_14 from onFinish after this screen closes.
                isPaused = true;
                isCanceled = true;

// INICIO DEL CÓDIGO DEL SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String sn_pausa = ejercicioNext;
                    ttsManager.initQueue(sn_pause + sn_pausa);
                }
// FIN DEL CÓDIGO DEL SONIDO
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's own continue button only dismisses it. The timer stays paused until
                // the continue icon on the screen is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
// INICIO DEL CÓDIGO DE LA COMPARTIDIÓN DE LA APP
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed store link for this app's package.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The share chooser pauses the exercise, and the timer stays paused after coming
                // back.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
// FIN DEL CÓDIGO DE LA COMPARTIDIÓN DE LA APP
            }
        });

        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the filled part shrinks from the other side
        // as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the duration from seconds to milliseconds
        long millisInFuture = duration * 1000;

        // Initialize the CountDownTimer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the timer was paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Update the TextView with the remaining time
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Update the ProgressBar with the remaining time
                int progress = (int) (millisUntilFinished / (duration * 10 ));
                progressBar.setProgress(progress);

                // Save the time remaining
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
               if (isPaused || isCanceled) return;
               onCountdownFinish();
            }
        }.start();
    }

// INICIO DEL CÓDIGO PARA QUE NO SE PARE LA GIF

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, because onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

// FIN DEL CÓDIGO PARA QUE NO SE PARE LA GIF

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving, and it pauses the timer and
        // the animation while the dialog is shown.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is the exit confirmation dialog. It can be dismissed by its close button, by the
     * continue button, or by touching outside, since it is cancelable.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Build the custom dialog
            final Dialog dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView, or the dialog
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only what the layout itself draws is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Close the dialog when the close button is pressed
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer and Clase9Activity opens; then the dialog is
                    // dismissed and this screen finishes.
                    isCanceled = true;
                    // Clase9Activity is started before finish(), so the routine list takes the
                    // place of this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase9Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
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
     * Runs only from a timer's onFinish, once it has checked that neither isPaused nor isCanceled
     * is set. It resets the bar, plays the cues allowed by preferences, and moves on to Pause_14 as
     * the right arrow does.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);
// INICIO DEL CÓDIGO DEL SONIDO
        // Play the whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            // "pito" controls the whistle and "voz" the spoken cue. Both default to on when they
            // were never set.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_pause = getResources().getString(R.string.pausa);
            String sn_pausa = ejercicioNext;
            ttsManager.initQueue(sn_pause + sn_pausa);
        }
// FIN DEL CÓDIGO DEL SONIDO
        // Navigate to the next activity
        Intent nextActivity = new Intent(MainActivity13.this, Pause_14.class);

        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the bottom banner. The listener is attached after loadAd and its callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // The request marks the constant DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() { }

        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // These checks guard the banner calls in case the view was not found.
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
        // Cancelling here stops later ticks from updating the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }


}
