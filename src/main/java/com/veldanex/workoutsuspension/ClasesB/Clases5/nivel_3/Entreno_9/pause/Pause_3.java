/*
 * Runs the 45-second "get ready" pause screen shown before an exercise in this training session:
 * it shows the exercise's GIF and name, counts down on a text view and a reversed progress bar,
 * and then moves on to MainActivity3. The countdown is a CountDownTimer that reads the shared
 * isPaused and isCanceled flags on every tick. The pause, info, share, close and back actions only
 * set isPaused, and the navigation arrows and the exit dialog set isCanceled; the next tick then
 * cancels the timer. The continue button builds a new timer from timeRemaining, which the last
 * tick that ran before the pause stored. Whistle and voice cues depend on the "pito" and "voz"
 * preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen placed between two exercise screens, with a bottom ad banner, a GIF, the timer and
 * the navigation controls.
 */
public class Pause_3 extends AppCompatActivity {

    private AdView mBottomBanner;

    // Variable counter animación
    private int duration;

    // Recursos //////////////////////
    private GifImageView gifImageView;

    // Preferencias //////////////////
    private SharedPreferences sharedPref;
    /**
     * Test-device id passed to every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Speech helper used to announce the exercise name, pause and continue; it is initialised in
     * onCreate before any listener can use it.
     */
    private TTSManager ttsManager = null;

    /**
     * Rotated 180 degrees in onCreate, so a shrinking progress value reads as a bar that empties
     * from the opposite side.
     */
    private ProgressBar progressBar;

    private TextView textView;

    // Banderas
    private boolean isPaused = false; // Bandera para PAUSA;
    /**
     * Replaced by a new instance on each continue, so this field always holds the most recent
     * timer, which onDestroy cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and by the exit dialog's leave button, and cleared again
     * only by continue; while set, both onTick and onFinish skip their work.
     */
    private boolean isCanceled = false; // Bandera para cancelar temporizador
    /**
     * Milliseconds left at the last tick that ran while unpaused; it stays at 0 until the first
     * such tick and is the starting length for the timer that continue builds.
     */
    private long timeRemaining = 0; // Tiempo restante en milisegundos

    // Casillas Navegadores /////////
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Name of the upcoming exercise, used as the title and spoken when the countdown ends or the
     * right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken only when the left arrow returns to it.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also avoids a rotation recreating the activity and
        // starting a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


    // Stops the GIF and sets isPaused before the info dialog is built, so the countdown stops at
    // its next tick while the dialog is up.
    ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Detener la animación del GIF
            gifImageView.stopAnimation();

            // Pausar el temporizador
            isPaused = true;

            // Mostrar el dialog
            DialogInfoClases5Nivel3Entreno9 dialog = new DialogInfoClases5Nivel3Entreno9(Pause_3.this);
        }
    });

        // The description deliberately reuses the name string, and both are passed to the detail
        // screen below.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

// Hides navigator slots 11 to 15, so this session's navigator shows fewer positions.
ejer11 = findViewById(R.id.ejer11);
ejer11.setVisibility(View.GONE);
ejer12 = findViewById(R.id.ejer12);
ejer12.setVisibility(View.GONE);
ejer13 = findViewById(R.id.ejer13);
ejer13.setVisibility(View.GONE);
ejer14 = findViewById(R.id.ejer14);
ejer14.setVisibility(View.GONE);
ejer15 = findViewById(R.id.ejer15);
ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Carga el GIF desde los assets
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view; if the asset
            // fails to open, the view is simply left empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Navegador

        ImageView ejercicio2 = findViewById(R.id.ejer3);
        // Tints the third navigator slot red to mark the current position in the session.
        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_05);

        // Copies the exercise fields into locals at this point, so the detail intent below sends
        // these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Detalle
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so time does not run out while the
        // user reads; the user resumes with continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();

                // Pausar el temporizador
                isPaused = true;

                // Abrir DetailActivityClases
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The banner view must be assigned before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it is used both for the timer length (45 × 1000 = 45000 ms)
        // and for the progress divisor.
        duration = Integer.parseInt("45");

        //Progress Bar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar la ProgressBar 180 grados

        //Texto Temporizador
        textView = findViewById(R.id.timer);

        // init is called here, before the timer starts, because onFinish may speak through this
        // manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizacion Ejercicio
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Runs about every 100 ms; a tick that sees either flag set calls cancel(), so a pause
            // takes effect within one tick interval, and timeRemaining keeps the value from the
            // previous tick.
            public void onTick(long millisUntilFinished) {

                // The flags are read on every tick because the pause and leave listeners only set
                // them.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds onto 0 to 100: the divisor is 45 × 10 = 450,
                    // so 45000 ms gives 100 and 22500 ms gives 50, while the text above shows
                    // 22500 / 1000 = 22 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si se pausó o canceló
                }
            }


            public void onFinish() {
                // Guards against a finish that arrives after a pause or a navigation, so the next
                // screen is not opened twice or while the user is paused.
                if (isPaused || isCanceled) return;

                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir sonido pito cuando se termine el temporizador
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Decir el nombre del ejercicio mediante voz
                    String ejercicio = ejercicioName;
                    // Announces the exercise that is about to start, before the next screen is
                    // launched.
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0); // Asegurarse de que el progreso sea 0 al finalizar el temporizador

                // Ir a la siguiente actividad
                Intent playIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(playIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from the exercise screen does not return to this pause.
                finishAffinity(); // Terminar la actividad actual


            }
        }.start();

        //Cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused even if
                // the dialog is dismissed, until continue is pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });//FIN Close

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the screen is paused, which avoids a second timer
                // running alongside the first.
                if (!isPaused) return;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la continuación mediante voz
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }

                gifImageView.startAnimation();
                isPaused = false; // Marcar que la actividad ya no está en pausa
                isCanceled = false; // Marcar que el temporizador no ha sido cancelado

                // Resumes from the last recorded tick; for example, a pause at 30000 ms left makes
                // the new timer 30000 ms long, while duration stays 45 so the bar keeps its 0 to
                // 100 scale.
                long remainingTime = timeRemaining; // Usar el tiempo restante

                // Cancels the old timer object before replacing it, so only the new one can
                // deliver ticks and a finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Temporizacion Ejercicio
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, so the bar continues from where it
                            // stopped instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si se pausó o canceló
                        }
                    }

                    public void onFinish() {
                        // Same finish path as the first timer: whistle and voice if enabled,
                        // progress cleared, then MainActivity3 with no transition animation.
                        if (isPaused || isCanceled) return;

                        // Decir el nombre del ejercicio mediante voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0); // Asegurarse de que el progreso sea 0 al finalizar el temporizador

                        // Ir a la siguiente actividad
                        Intent playIntent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(playIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Terminar la actividad actual

                    }
                }.start();
            }
        });//FIN
        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF, and the running timer cancels itself on
        // its next tick; continue is the only way to resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa mediante voz
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });//FIN Pausa

        //Navegador
        ImageView left = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused makes any pending tick or finish do nothing
        // before this activity is finished and MainActivity2 (the previous exercise) opens.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Marcar el temporizador como cancelado


                if (sharedPref.getBoolean("voz", true)) {
                    // Decir el nombre del ejercicio mediante voz
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent playIntent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(playIntent);

                // Desactivar la animación de transición
                overridePendingTransition(0, 0);

                // Terminar la actividad actual
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity3 at once; it announces the same
        // exercise name that the timer's finish would announce.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Marcar el temporizador como cancelado


                if (sharedPref.getBoolean("voz", true)) {
                    // Decir el nombre del ejercicio mediante voz
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent playIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(playIntent);

                // Desactivar la animación de transición
                overridePendingTransition(0, 0);

                // Terminar la actividad actual
                finish();
            }
        });
    }

    //Al iniciar
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    //En detener
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF when the activity is no longer visible; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses the countdown, the
        // same way the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CÓDIGO PARA PUBLICIDAD
    private void setUpBottomBanner() {
        // Builds one request, marked with the test-device id, and starts loading it into the
        // bottom banner; the listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // start loading ads here...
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
        // The null checks cover the lifecycle callbacks reaching the banner before onCreate has
        // assigned it.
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
        // Cancels the latest timer so it cannot open the next screen after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner (non-static) class so its buttons can set isCanceled and call finish and startActivity
     * on this activity; building an instance shows the exit dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //CUADRO DE DIÁLOGO PARA DETENER RUTINA
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with Back or an outside tap, which, like the close and
            // continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog; resuming still needs the continue button
            // on the main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Sets isCanceled before finishing so a pending tick or finish cannot start the next
            // exercise, then returns to the session's main screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true; // Marcar el temporizador como cancelado
                    dialog.dismiss();
                    finish();
                    Intent mainpage = new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class);
                    startActivity(mainpage);
                }
            });
            // Despite its name, this button only dismisses the dialog; it does not clear isPaused
            // or restart the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown as the constructor's last step, after all three listeners are attached.
            dialog.show();
        }
    }

}
