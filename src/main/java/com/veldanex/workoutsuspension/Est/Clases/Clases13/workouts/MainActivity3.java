/*
 * Drives one timed exercise step. onCreate fills the shared exercise layout with this step's
 * title, image and asset GIF, hides the ejer8 to ejer15 images, wires the buttons and starts a
 * 25-second countdown. Buttons and timers work together only through isPaused, isCanceled and
 * timeRemaining, which every tick reads or writes. There are three ways out: the back arrow to
 * Pause_3, the forward arrow or a finished countdown to Pause_4, and the close dialog to
 * Clase13Activity. Voice prompts depend on the "voz" preference and the whistle on "pito", both
 * defaulting to true.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.pause.Pause_3;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen: it shows the exercise GIF and counts down from duration seconds, then
 * moves to Pause_4. Every countdown running here stops itself once isPaused or isCanceled is set.
 */
public class MainActivity3 extends AppCompatActivity  {

    /**
     * Stays null until near the end of onCreate; it is only used from taps and timer callbacks,
     * which run after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Pausing and leaving stop a running countdown through these two flags. Each tick reads them
     * and cancels the timer, so a stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Replaced by the continue button, which first cancels whatever timer this field still holds.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Last millisecond value recorded by a tick; continue uses it as the length of the resumed
     * timer.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the progress formula always divides by duration * 10, including
     * for resumed timers.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Title of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * References to layout images that this screen hides; the layout is shared with other exercise
     * screens.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquear la Orientación en POR

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_22);
        ejercicioDesc = getResources().getString(R.string.Desc_est_22);
        ejercicioGif = "est_22.gif";
        ejercicioVideo = "eDT5JzUUG2M";
        ejercicioNext = getResources().getString(R.string.est_24);

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageView;
        imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_13);
        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Import Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Definir Final valores en Detalle Extras
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        //Cambiar imagenes abajo.
        ImageView ejer2;
        // This sets the image of the view with id ejer3 to ic_tool_8.
        ejer2 = findViewById(R.id.ejer3);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        //Pasar a detalle descripcion
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1. Pausar Gif
                gifImageView.stopAnimation();
                // The countdown stops on its next tick while the detail screen is open; it only
                // resumes through the continue button.
                isPaused = true;
                // 2. iniciar nueva actividad
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        // Leer configuración de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 25 seconds, giving a 25000 ms countdown and a progress divisor of 250.
        duration = Integer.parseInt("25");

        //Anuncio Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón continuar en barra inferior
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the timer runs is ignored, so a second timer is never started on top
                // of the first.
                if (!isPaused) return;
                gifImageView.startAnimation(); // Continuar Gif
                isPaused = false;
                isCanceled = false;

                // Resume example: paused with 13400 ms left, the new timer runs 13400 ms and the
                // first tick shows 13 and a bar value of 53.
                long countDownTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownTime, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Long division truncates, so 13400 ms shows 13.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 25: 25000 ms gives 100, 12500 ms gives 50 and anything
                            // under 250 ms gives 0.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reaching here with a flag set means a pause or exit has already
                        // happened, so the step must not advance.
                        if (isPaused || isCanceled) return;
                        MainActivity3.this.onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    final String postText = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the "voz" preference is on, which is the default.
                    ttsManager.initQueue(postText);
                }
            }
        });

        // Botón pausa en barra inferior
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Pausar Gif

                if (sharedPref.getBoolean("voz", true)) {
                    final String postText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(postText);
                }
                // Only the flag is set; the running timer sees it on its next tick, cancels, and
                // leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

        // Botón atrás en barra inferior
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // instead of reaching onFinish. Otherwise onCountdownFinish would open Pause_4 a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String postText = getResources().getString(R.string.pausa);
                    final String preText = ejercicioName;
                    ttsManager.initQueue(postText + preText);
                }

                // finish() below removes this screen, so it is not left running behind Pause_3.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón Adelante en barra inferior
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String postText = getResources().getString(R.string.pausa);
                    final String preText = ejercicioNext;
                    // Unlike the back button, this announces the next exercise, because it leads
                    // on to Pause_4.
                    ttsManager.initQueue(postText + preText);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Salir en barra superior
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the dialog itself; the object is not kept. Pausing freezes
                // the countdown while the dialog is open.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation(); // Pausar Gif
                isPaused = true;
            }
        });

        // Botón Compartir en barra superior
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Pausar Gif
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                    // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Cuenta regresiva
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Invertir la barra progreso circular en el Inicio
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 * 1000 is computed in int and then widened to long; 25000 fits easily.
        final long countDownTime = (duration * 1000);

        // The initial timer ticks every 100 ms and updates the text, the bar and timeRemaining
        // until a flag stops it or it reaches onFinish.
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a paused or exited screen from opening Pause_4.
                if (isPaused || isCanceled) return;
                MainActivity3.this.onCountdownFinish();
            }
        }.start();
    }

    //Empezar GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays whenever the screen becomes visible; the countdown is not touched here, so
        // a paused timer stays paused.
        gifImageView.startAnimation();
    }

    //Pausar GIF
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Botón Android
    @Override
    public void onBackPressed(){
        // super is not called, so the system back key opens the confirmation dialog instead of
        // closing the screen.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Diálogo Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            final Window window = dialog.getWindow();
            // Android requires requestWindowFeature before content is added, so this comes before
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRut = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirRut = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRut = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalirRut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so no timer callback can advance the step while
                    // this screen is closing.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase13Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuarRut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Like the close icon, this only dismisses the dialog; isPaused stays true
                    // until the user presses continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Normal end of the exercise: it resets the bar, then plays the whistle and voice prompts if
     * their preferences allow, and moves to Pause_4.
     */
    private void onCountdownFinish() {
        // Reached only through a timer's onFinish with both flags clear.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String postText = getResources().getString(R.string.pausa);
            final String preText = ejercicioNext;
            ttsManager.initQueue(postText + preText);
        }
        // finish() follows, so this screen does not remain behind Pause_4.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a single banner request marked with the test device; its listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Test device
                .build();
        mBottomBanner.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}

        };
        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume and pause follow the activity's own lifecycle; the null checks cover
        // calls before the field is set.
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
        // Cancelling the current timer is enough, because continue always cancels the previous one
        // before replacing it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
