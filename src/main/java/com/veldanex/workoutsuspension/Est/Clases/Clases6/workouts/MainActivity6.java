/*
 * Runs one timed exercise screen within a workout class: it shows the exercise's title, icon and
 * animated GIF, counts down 25 seconds on a text timer and a progress bar, and then opens the next
 * pause screen. Control is shared through the isPaused and isCanceled flags, which the click
 * handlers set and the running timer reads on every tick to cancel itself. Continue restarts the
 * countdown from timeRemaining, the last value a tick recorded. Left, right and timer completion
 * each start a pause screen and finish this activity. Spoken cues and the whistle depend on the
 * "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases6.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the timer state for the lifetime of the screen; the timer, flags and timeRemaining are
 * only changed on the UI thread by click handlers and timer callbacks.
 */
public class MainActivity6 extends AppCompatActivity {

    // Tus Variables
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown but allows resuming, while isCanceled marks that the screen is
     * leaving; either one makes the next tick cancel the timer and makes onFinish do nothing.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set from each tick and read by the continue button; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, also used as the divisor base for progress, so changing it
     * rescales both.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    // ID del dispositivo de prueba para los anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //IDS Otros nombres de Ejercicios
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientacion portrait (vertical fijo)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Creo una referencia al layout del diseño
        setContentView(R.layout.activity_clase_ejercicio);
        // Tomando los valores del string
        ejercicioName = getResources().getString(R.string.est_41);
        ejercicioDesc = getResources().getString(R.string.Desc_est_41);
        ejercicioGif = "est_41.gif";
        ejercicioVideo = "sp28oU5Iiac";
        ejercicioNext =getResources().getString(R.string.est_42);
        // Ocultando otros ejercicios
        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        // Cambiando icono del ejercicios
        ImageView ejer6 = findViewById(R.id.ejer6); ejer6.setImageResource(R.drawable.ic_tool_8);
        // Reemplazando la imagen de fondo
        ImageView imageView = findViewById(R.id.image); imageView.setImageResource(R.drawable.est_clases_06);
        // Agregando el titulo
        TextView tituloId = findViewById(R.id.titulo); tituloId.setText(ejercicioName);
        // CARGAR GIF
        gifImageView = findViewById(R.id.gifImageView);
        // An asset that is missing or cannot be read throws IOException, which is ignored, so the
        // screen still runs without an animation.
        try {byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));gifImageView.setBytes(bytes);gifImageView.startAnimation();} catch (IOException ex){
        }
        // Abrir Descripción
        final String title = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown; it does not resume on return until the
                // continue button is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Duración del ejercicio en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 25 seconds, giving a 25000 ms countdown below.
        duration = Integer.parseInt("25");
        // cargar y mostar el banner de anuncio sobre el nav en exercise
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // EVENTOS DE BOTONES
        final ImageView btnStart = findViewById(R.id.continuar);
        final ImageView btnPause = findViewById(R.id.pausa);
        ImageView btnLeft = findViewById(R.id.left);
        ImageView btnRight = findViewById(R.id.right);
        ImageView btnClose = findViewById(R.id.buttonClose);
        ImageView btnShare = findViewById(R.id.buttonShare);
        // EVENTOS ACCIONES DE BOTONES
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps unless something has set isPaused, so a second timer is not started
                // over a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar con el tiempo restante
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets the flags, and the running timer cancels itself on its
                        // next tick, at most 100 ms later. It has no effect once onFinish has been
                        // reached.
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 so that a full run maps to 100..0: with 25 s
                            // the divisor is 250, so 25000 ms gives 100 and 12500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity6.this.duration*10));
                            progressBar.setProgress(progress);
                            // Saved after each tick, so a resume starts from the last tick's value
                            // and re-adds the up to 100 ms that elapsed before the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioStart);
                }

            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the GIF at once, while the countdown only stops on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioStop);
                }
                isPaused = true;
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that the timer cancels and onFinish cannot also start a
                // pause screen after this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStop = getResources().getString(R.string.pausa), ejercicioName2 = ejercicioName;
                    // The prompt is the pause string directly followed by the current exercise
                    // name, with no separator added.
                    ttsManager.initQueue(ejercicioStop+ejercicioName2);
                }

                // Going back opens Pause_6, while going forward and finishing open Pause_15.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class); // Llamado pausa
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing keeps the back stack from returning to this exercise.
                finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStop = getResources().getString(R.string.pausa),ejercicioNextName = ejercicioNext;
                    ttsManager.initQueue(ejercicioStop+ejercicioNextName);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_15.class); // Siguiente Ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the object is not kept.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                // The screen stays paused whether the dialog is dismissed or not; leaving happens
                // only through its exit button.
                isPaused = true;
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Sharing also pauses the countdown, which needs the continue button to resume.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

            // EVENTOS VARIOS  - Inicializar ProgressBar y TextView Tiempo transcurrido
        progressBar = findViewById(R.id.progressBar);progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set, and before any of them can
        // run, since clicks are only handled once onCreate returns.
        ttsManager = new TTSManager();ttsManager.init(this); // Inicializar el objeto TTS

        long duration = (this.duration * 1000);
        // The first countdown starts as soon as the screen is created, and it ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity6.this.duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause that lands right at the end leaves the screen where it is instead of
                // moving on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    // EVENTOS ONLIFECICLE

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // EVENTO FORZADO DE CERRAR ACTIVIDAD -- BACK BAR
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the dialog.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Método llamado al finalizar el temporizador
    private void onCountdownFinish() {
        // The bar is cleared because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle is on unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicioStop = getResources().getString(R.string.pausa), ejercicioNextName = ejercicioNext;
            ttsManager.initQueue(ejercicioStop+ejercicioNextName);
        }
        // Completion advances in the same way as the right button, to Pause_15.
        Intent i = new Intent(MainActivity6.this, Pause_15.class); // Siguiente Ejercicio
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
    // AD DE BANNERS ABAJO
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on the
        // screen.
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
        // The banner is paused and resumed with the activity so it does not refresh while hidden.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from going on after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Confirmation dialog for leaving the routine; the close and continue buttons only dismiss it,
     * and exit cancels the exercise and returns to Clase6Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap also just dismisses the dialog, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir), continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer and makes onFinish skip
                    // starting Pause_15.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase6Activity.class));
                    dialog.dismiss();
                    // The Clase6Activity intent is started before finishing, so the class screen
                    // replaces this one.
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
