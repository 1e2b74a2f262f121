/*
 * Runs a 10 second "get ready" countdown before the next exercise of a fixed sequence, showing
 * that exercise's name and GIF, a progress bar and the seconds left, then opens MainActivity15
 * when time runs out. Every interrupting control shares the isPaused and isCanceled flags: setting
 * either makes the running timer cancel itself on its next tick, and timeRemaining keeps where it
 * stopped, so continue can start a fresh timer from there. The whistle and speech depend on the
 * "pito" and "voz" preferences, both on by default. The left and right buttons jump straight to
 * MainActivity7 or MainActivity15. A bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * These describe the upcoming exercise (z37): the title shown, the details passed to the info
     * screen and the name spoken when the countdown ends.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set to true by info, details, share, pause, close and back, and cleared only by the continue
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving, through left, right or the exit dialog, so a timer that is still
     * alive cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen while running, and the starting point for continue; it is
     * 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * The previous exercise's name, spoken only when the left button goes back.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Botón info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog does not resume anything itself, so after closing it the countdown stays
        // paused until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animaciones
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(Pause_15.this);
            }
        });


        //******************* DATOS NOMBRES Y TIEMPOS EJERCICIOS **************************************************
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        // The video id is passed unchanged to DetailActivityClases as an extra.
        ejercicioVideo = "rOmAC7jScvU";
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);
        // Animaciones
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}
        // Icono ejercicios
        ImageView image8 = findViewById(R.id.ejer8);
        image8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with red.
        image8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        // Imagen de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        // Boton info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The details screen starts with the timer paused, so on return the user must
                // press continue.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // ********************* ADD  BannerView ********************************
        // The bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // **********************************************************************

        // Cuenta atras
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Leer Preferencias (Sharepreferences)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del temporizador
        duration = Integer.parseInt("10");

        // ProgressBar y TextView
        progressBar = findViewById(R.id.progressBar);
        // The rotation turns the bar 180 degrees, so it fills and empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initializing the TTS Engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo cuenta atras
        long duration0 = duration * 1000;
        countDownTimer = new CountDownTimer(duration0, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only raises a flag; the timer stops at the next tick through cancel(),
                // so it can run up to one more interval first.
                if (!isPaused && !isCanceled) {
                    // Integer division floors to whole seconds, so 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration × 10) = millis / 100 here, so 10000 ms gives 100, 5000
                    // gives 50 and 99 or less gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops the end-of-countdown navigation if a pause or exit came before
                // the final tick could cancel the timer.
                if (isPaused || isCanceled) return;
                // Pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Vuelve a poner a 0 el ProgressBar
                progressBar.setProgress(0);
                // Al terminar cronometro inicial siguiente ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This shows the exit dialog and pauses; choosing continue or close in the dialog
                // does not unpause.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animaciones
                gifImageView.stopAnimation();
                isPaused = true;
                // This shares a plain-text store link through a chooser and pauses the countdown
                // while away.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap during a running countdown does not start a
                // second timer.
                if (!isPaused) return;
                // Ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Animaciones
                gifImageView.startAnimation();
                // Reanudar el temporizador al reanudar
                isPaused = false;
                isCanceled = false;
                // For example, a pause at 6300 ms starts a new 6300 ms timer. The progress still
                // divides by duration × 10, so the bar carries on from 63 on the same scale.
                final long millisUntilFinished = timeRemaining;
                // Continuar con el tiempo restante
                long duration0 = millisUntilFinished;
                // The old timer may still be alive if no tick has run since the pause, so it is
                // cancelled before being replaced, which stops two timers from driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration0, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This ends the same way as the first timer: a whistle, speech, a reset
                        // bar and then MainActivity15 with finishAffinity.
                        if (isPaused || isCanceled) return;

                        // Ejercicio por voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Vuelve a poner a 0 el ProgressBar
                        progressBar.setProgress(0);
                        // Al terminar cronometro inicial siguiente ejercicio
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animaciones
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it stops itself on its next tick once it sees
                // the flag.
                isPaused = true;
                // Ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton Anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // also open MainActivity15 after this navigation.
                isPaused = true;
                isCanceled = true;
                // Ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, this finishes only this activity.
                finish();
            }
        });

        // Boton Siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Animaciones Gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, without checking isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it behaves like the close button.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // BOTON CERRAR
    private class DialogCerrarRutina {

        /**
         * It is a non-static inner class, so the buttons can set the activity's isCanceled and
         * call finish and startActivity.
         */
        private DialogCerrarRutina(Context context) {

            // Custom Dialog *******************************************************************************************
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so neither a late tick nor onFinish can
                    // start the next exercise as well.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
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


    // ********************* ADD  BannerView ********************************
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so the ad's loading and closing do not affect the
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        // Only the banner is paused here; the countdown timer keeps running while the activity is
        // in the background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means onFinish cannot start MainActivity15 after this activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // **********************************************************************


}
