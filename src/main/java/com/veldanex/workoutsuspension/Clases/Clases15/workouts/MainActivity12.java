/*
 * Runs one timed exercise of a routine screen: a 40-second countdown with a progress bar and
 * seconds label, an animated GIF read from assets, optional spoken cues and whistle, and buttons
 * to move to neighboring pause screens. The click listeners and the timer callbacks share three
 * fields: isPaused, isCanceled and timeRemaining. Pausing only sets a flag; the next tick sees it,
 * cancels the timer and keeps the last remaining time, and the continue button then builds a fresh
 * timer from that value. When the countdown ends, or the user presses next or previous, the
 * matching pause screen is started and this activity finishes.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every button handler stops or restarts the GIF and flips the shared flags itself; no code here
 * resumes the timer except the continue button.
 */
public class MainActivity12 extends AppCompatActivity {

    /**
     * The name is the screen title; name, description, GIF file and video id are passed to the
     * detail screen; the next name is appended to spoken messages when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; also the divisor base for the progress value.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action; read by both timers' onTick and onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still running neither updates views nor calls
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = this.getResources().getString(R.string.z83);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_15);

        TextView nameText = (TextView) findViewById(R.id.titulo);
        nameText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies that the info click listener captures and puts into the intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detener el GIF
                gifImageView.stopAnimation();
                // The timer is not resumed on return from the detail screen; the user must press
                // continue.
                isPaused = true; // Pausar el cronómetro
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives 40000 ms for the timer and a progress divisor of 40 * 10 = 400.
        duration = Integer.parseInt("40") ;

        ImageView tool = (ImageView) findViewById(R.id.buttonInfoClases);
        tool.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // detener el GIF
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el cronómetro
                new DialogInfoClases15NoEquip(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener el GIF
                gifImageView.stopAnimation();
                // Voice cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    // ttsManager is assigned later in onCreate, but before any click can be
                    // delivered, so it is set by the time this runs.
                    ttsManager.initQueue(message);
                }
                isPaused = true; // Pausar el cronómetro
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when not paused, so a second press cannot start a second timer
                // over a running one.
                if (!isPaused) return;
                // iniciar el GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Logica para continuar el ejercicio
                long remainingTime = timeRemaining;
                // Cancels the timer that paused itself, so at most one timer object stays live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved time, for example 23400 ms left at the pause gives a new
                // 23400 ms countdown with 100 ms ticks.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si está pausado o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0 to 100 scale: 40000 / 400 = 100 at
                            // the start, 20000 / 400 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Pausa el cronómetro si está en pausa o cancelado
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer cancelled by the pause check must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer's next tick cancels it and its onFinish
                // returns without navigating.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message += ejercicioName;
                    ttsManager.initQueue(message);
                }
                // ir a la actividad anterior
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message += ejercicioNext;
                    ttsManager.initQueue(message);
                }
                // ir a la siguiente actividad
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarImageView = findViewById(R.id.buttonClose);
        cerrarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers leaving or dismissing; after a dismiss the timer stays
                // paused.
                new DialogCerrarRutina(MainActivity12.this);
                // detener el GIF
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el cronómetro
            }
        });


        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener el GIF
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el cronómetro

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String texto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar visibly empties toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown with the same tick logic as the one built by the continue button; both
        // must be kept in step when changed.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si está pausado o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 12000 ms left the label shows 12 and the bar 12000 / 400 = 30.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Pausing takes effect here, up to one 100 ms tick after the flag is set, and
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel(); // Pausa el cronómetro si está en pausa o cancelado
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    // Iniciar el GIF cuando la actividad se vuelva visible
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so the GIF animates again even while the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    // Detener el GIF cuando la actividad ya no sea visible
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen; it pauses and asks through the
        // dialog instead.
        new DialogCerrarRutina(this);
        // detener el GIF
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el cronómetro
    }

    /**
     * All work happens in the constructor: creating an instance builds and shows the dialog, with
     * the timer already paused by the caller.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background so only the custom layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cierra el dialog e Inicia una nueva rutina
            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true; continue must be pressed to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left so any timer callback that still arrives does
                    // nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the exercise sequence and opens the routine's main screen.
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Muestra el dialog
            dialog.show();
        }
    }

    // método para cuando el contador llegue a cero
    private void onCountdownFinish() {
        // Sets the bar to zero, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            message += ejercicioNext;
            ttsManager.initQueue(message);
        }
        // Same destination as the next button, so finishing on time and skipping forward lead to
        // the same pause screen.
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device; the listener callbacks are empty, so load
        // results do not change the screen.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused and resumed with the activity's own lifecycle.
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
        // Cancels the countdown so no tick or finish callback touches views or starts a new screen
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
