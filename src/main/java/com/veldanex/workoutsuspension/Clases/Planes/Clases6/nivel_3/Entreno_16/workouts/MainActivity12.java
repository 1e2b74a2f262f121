/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, a GIF read
 * from assets, a bottom banner ad, and a 40-second countdown that drives a seconds label and a
 * progress bar. The countdown state lives in isPaused, isCanceled and timeRemaining. Pausing, the
 * info buttons and the dialogs only set flags, and the running timer cancels itself on its next
 * tick; continue builds a new timer from the saved remaining time. When the countdown ends on its
 * own, or the forward button is pressed, the screen moves to Pause_13 and finishes, while the back
 * arrow goes to Pause_12. Spoken cues and the whistle depend on the "voz" and "pito" preferences,
 * which count as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.DialogInfoClases6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise data shown here and passed to the detail screen; ejercicioNext is the name spoken
     * when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;   // variables para pasar datos

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Assigned near the end of onCreate; the click handlers that use it can only run after
     * onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, parsed from id in onCreate (40); it also scales the progress
     * value.
     */
    private int duration;
    /**
     * Set by anything that stops the exercise in place; while true, the timer cancels itself on
     * its next tick and onFinish does nothing, and continue only acts when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (forward, back arrow, exit dialog) so that a pending tick or
     * finish cannot navigate again; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;


    // adMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Parsed into duration below, giving a 40-second exercise.
        String id = "40";

        // boton info clases
        ImageView buttonInfoClass = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the exercise paused before opening the class info dialog; the
        // countdown stops at its next tick and stays stopped until continue.
        buttonInfoClass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(MainActivity12.this);
            }
        });

        // parametros a pasar
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        // imagen y nombre de la clase
        ImageView simpleImageView = (ImageView) findViewById(R.id.image);
        simpleImageView.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset can't be opened, the
        // exception is swallowed and the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_tool_8);


        // boton info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise data; isPaused is set first so the timer
        // cancels on its next tick and onFinish returns without navigating while the detail screen
        // is on top.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(id);
        // Carga el banner de la parte inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the countdown runs does not
                // start a second timer.
                if (!isPaused) return;
                // Reanuda el GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer object before replacing it, so only one timer writes
                // the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda el CountDownTimer y ProgressBar
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by duration*10; with duration 40 that is
                            // ms/400, so 40000 gives 100, 20000 gives 50, and the value falls
                            // toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // Paused or canceled: the timer stops itself here, and timeRemaining
                            // keeps the value from the last active tick.
                            cancel(); // Detiene el CountDownTimer si está pausado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish reached after pausing or leaving must not advance the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues play unless the "voz" preference is false.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });

        // boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa el GIF
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
                // Only the flag is set; the timer keeps running until its next tick sees the flag
                // and cancels itself.
                isPaused = true;
            }
        });

        // boton retroceder
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer neither updates views nor
                // calls onCountdownFinish after this screen has started Pause_12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 = getResources().getString(R.string.pausa);
                    String frase2 = ejercicioName;
                    ttsManager.initQueue(frase1 + frase2);
                }
                // Inicia una nueva actividad
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Turns off the transition animation, then finish removes this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton avanzar
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the back arrow, but it announces the next exercise and goes to
                // Pause_13, the same target as a completed countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 = getResources().getString(R.string.pausa);
                    String frase2 = ejercicioNext;
                    ttsManager.initQueue(frase1 + frase2);
                }
                // Inicia una nueva actividad
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // boton cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the exercise stays paused after the dialog is
                // dismissed, until continue is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through a chooser; the exercise is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Obtiene el ProgressBar y el TextView del archivo XML
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills and empties.
        progressBar.setRotation(180); // Rotar 180 grados
        textView = findViewById(R.id.timer);

        // Inicializa el objeto ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crea un objeto CountDownTimer para la cuenta atrás
        long duration2 = duration * 1000;
        // Initial countdown, with the same tick and finish rules as the timer that continue
        // builds.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detiene el CountDownTimer si está pausado
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; it does not change isPaused
        // or the timer, so the countdown still needs continue after returning from another screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back is intercepted: instead of leaving, it shows the exit dialog and pauses, like the close
     * button.
     */
    @Override    // boton de sistema atras
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);  // Puede cancelarse al tocar fuera del cuadro de diálogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(   // Indica el diálogo transparente
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar= dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit marks the exercise canceled, finishes this activity and those below it with the
            // same affinity, and then opens the Clase6Nivel3Entreno16 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class);
                    startActivity(intent);
                }
            });

            // Close and continue only dismiss the dialog; isPaused stays true, so the countdown
            // resumes only through the screen's continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set: it zeroes the bar, plays the
     * whistle unless "pito" is false, announces the next exercise and replaces this screen with
     * Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase1 = getResources().getString(R.string.pausa);
            String frase2 = ejercicioNext;
            ttsManager.initQueue(frase1 + frase2);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        // sin animacion de transicion
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Requests a banner ad with the test device id; both listener callbacks are empty, so load and
     * close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /**
     * Forwards resume and pause to the banner; the null check skips the call when there is no
     * banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Cancels the current timer so no tick or finish runs against a destroyed screen, then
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
