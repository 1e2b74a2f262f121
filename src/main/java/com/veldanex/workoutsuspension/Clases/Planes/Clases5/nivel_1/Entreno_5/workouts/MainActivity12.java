/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * GIF, then counts down a fixed 40 seconds on a text label and a progress bar. When time runs out,
 * the screen blows a whistle, speaks the next exercise's name, and moves on to a rest screen. The
 * pause, continue, skip-back and skip-forward buttons all work through two shared flags, isPaused
 * and isCanceled: any running timer checks these on every tick and stops itself once either is
 * set. Resuming starts a new timer from the last recorded time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to the ad request so this device is registered as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Text and asset names for the current exercise, plus the name of the exercise that follows,
     * which is read aloud when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; the countdown cancels itself on its next tick
     * while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so a timer that is still live neither updates
     * views nor fires the finish step.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on each live tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; used both to build the first timer and to scale progress.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; the
                // countdown only restarts through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity12.this);
            }
        });

////////////////******************EJER 12*****************\\\\\\\\\\\\\\\\\
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The GIF is read from the app's assets by this file name, not from drawable resources.
        ejercicioGif = "z55.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory for the view. If the asset can't be opened or
            // read, the error is swallowed and the screen runs with an empty animation while the
            // timer still counts.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF name and video value as
                // string extras under these keys.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //******************END EJER*****************\\

        //preferencias compartidas y duración fija del ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40, so the first timer runs for 40 000 ms.
        duration = Integer.parseInt("40");

        //publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //botón continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only acts after a pause, so repeated taps can't stack timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Stops any earlier timer before a replacement is created, leaving only one
                    // timer driving the views.
                    countDownTimer.cancel();
                }
                //comienza el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0–100 scale: with duration 40 the divisor
                            // is 400, so 40 000 ms gives 100 and 20 000 ms gives 50.
                            int prog = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only created near the end of onCreate, but this runs on a tap,
                    // which can't happen until onCreate has returned.
                    ttsManager.initQueue(text);
                }
            }
        });

        //botón pausa
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The running timer sees this flag on its next tick (within 100 ms) and cancels
                // itself; timeRemaining keeps the last live value.
                isPaused = true;
            }
        });

        //botón izquierdo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //gestionar el estado
                isPaused = true;
                // isCanceled is set as well as isPaused, so no further timer work happens on this
                // screen once it is being finished.
                isCanceled = true;
//mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String text = string + ejercicioName;
                    ttsManager.initQueue(text);
                }
                //lanza el descanso
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // A zero transition makes the swap to the rest screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón derecho
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //actualiza el estado
                isPaused = true;
                isCanceled = true;
                //mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String text = string + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                //lanza el descanso
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón cerrar
        ImageView cerrarButton = findViewById(R.id.buttonClose);
        cerrarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity12 actividad = MainActivity12.this;
                // The dialog builds and shows itself in its constructor. The countdown is paused
                // at the same time and stays paused if the dialog is dismissed.
                new MainActivity12.DialogCerrarRutina(actividad);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botón compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Gestionar el ProgressBar y el temporizador
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it drains in the opposite direction from its default
        // fill.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        //inicializa el administrador de texto a voz
        ttsManager = new TTSManager();
        // Must be created before the countdown starts, because onCountdownFinish speaks through
        // it.
        ttsManager.init(this);


//timer comienza
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 39 999 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int prog = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that ran to its end after being paused or cancelled must not advance the
                // workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible; the countdown is left as it
        // is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back is treated like the close button: a confirmation dialog, with the exercise paused.
     */
    @Override
    public void onBackPressed() {
        MainActivity12 actividad = MainActivity12.this;
        new MainActivity12.DialogCerrarRutina(actividad);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle and speaks the next exercise's name if those preferences are on (both default to
     * on), then replaces this screen with the Pause_13 rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // reproducir el silbato de finalización
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // mensaje de voz
        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String text = string + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // lanzar la actividad de pausa y finalizar el temporizador
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A confirmation dialog for leaving the routine. Its two dismiss buttons only close it, and
     * the exercise stays paused until continue is pressed on the main screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View view) {
                    // Establecer isCanceled en true antes de salir del cuadro de diálogo--
                    isCanceled = true;
                    // Cerrar todas las actividades de la aplicación y volver a la actividad de la página principal.
                    dialog.dismiss();
                    // Finishes every activity in this task before the plan's overview screen is
                    // started fresh.
                    finishAffinity();
                    // Iniciar la actividad principal
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class);
                    startActivity(intent);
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
     * Requests a banner ad with the test device registered. The listener's callbacks are empty, so
     * loading or closing an ad doesn't change this screen.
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
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; the null check covers calls made
            // before onCreate has set it.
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
        // Cancels any live timer so its callbacks stop touching this destroyed screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
