/*
 * Runs one timed exercise step of a suspension-training routine. The step shows the exercise's
 * animated GIF, title, muscle image and tool icon, and counts down 40 seconds on a text label and
 * a progress bar. Two booleans carry the control flow: isPaused and isCanceled make every running
 * timer cancel itself on its next tick and keep onFinish from moving on. The field timeRemaining
 * lets the resume button rebuild the timer from the last value that was shown. The step leaves to
 * Pause_14 on back, or to Pause_15 on skip or when the countdown ends, finishing itself so that
 * only one step stays open.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it scales both the initial countdown and the progress
     * computation in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * When true, the next timer tick cancels the timer and onFinish does nothing; the resume
     * button only acts while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is left on purpose (back, skip, exit dialog) so a pending timer callback
     * cannot also start the next step.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; it stays 0 until the first tick
     * updates it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the countdown while the info
                // dialog is open; the user resumes it with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno12(MainActivity14.this);
            }
        });

        // Nombre, desc, gif y vídeo del ejecicio actual (nombre = titulo)
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // Nombre (título) del próximo ejercicio (misma carpeta)
        ejercicioNext = getResources().getString(R.string.z75);

        // Imagen estática: Grupo muscular que trabaja el ejercicio
        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Título del ejercicio
        final TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        // Imagen animada del ejercicio GIF
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try
        {
            // Reads the GIF from the app's assets into memory; if the asset is missing, the
            // IOException is swallowed and the view stays empty while the rest of the screen still
            // works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored){}

        // Pequeña imagen de los utensilios necesarios
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        // Información del ejercicio
        final LinearLayout moreInfo = findViewById(R.id.info);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail activity is started on top of this one, so the countdown is paused
                // here rather than left running behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Lectura de sonidos y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

       // Tiempo de ejercicio
        duration = Integer.parseInt("40");

        // AdView - Banner principal ---------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Interruptor funcionamiento contador ejercicio -------------------------------------------
        final ImageView interruptor = findViewById(R.id.continuar);
        interruptor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while running keeps a second timer from being started on top of
                // the one already counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A copy of the remaining time is read before the old timer is cancelled, so the
                // new timer starts where the last shown tick left off.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer uses the same 100 ms tick and the same pause and cancel checks as
                // the first timer built in onCreate, so pause and resume can repeat any number of
                // times.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is the remaining time as a percentage of the full
                            // duration: with duration 40 the divisor is 400, so 40000 ms gives 100
                            // and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Salida por voz sobre inicio ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is set later in onCreate, but this runs only on a tap, after
                    // onCreate has finished.
                    ttsManager.initQueue(text);
                }
            }
        });
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set; the running timer sees it on its next tick and cancels
                // itself, keeping timeRemaining at the last displayed value.
                gifImageView.stopAnimation();

                // Salida por voz sobre pausa ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Atrás - Ir a la actividad anterior
        final ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so that neither the tick nor the onFinish of
                // the live timer can launch Pause_15 as well.
                isPaused = true;
                isCanceled = true;

                // Salida por voz sobre pausa ejercicio y el ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text + next);
                }

                // Atrás - La actividad anterior
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Adelante - Ir a la actividad posterior
        final ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward uses the same guard as going back, and then the same
                // destination as a normal finish.
                isPaused = true;
                isCanceled = true;

                // Salida por voz sobre pausa del ejercicio y el próximo ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Announces the pause followed by the next exercise's title, the same phrase
                    // spoken when the countdown ends on its own.
                    ttsManager.initQueue(text + next);
                }
                // Siguiente - La actividad posterior
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cuadro de diálogo
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // Contador -> El valor "duration" está en segundos
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so a falling
        // progress value empties it in that direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Variables
        long countdownTime = 1000 * duration * 1; // Convertir segundos a milisegundos

        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this guard a timer that reached its end just as the user paused, went
                // back or exited would still move the routine to the next step.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; the countdown state is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, so choosing Continuar
        // keeps the step paused until the continue button is tapped.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set; it plays the optional
     * whistle and voice cue, then replaces this step with the pause screen before the next
     * exercise.
     */
    private void onCountdownFinish() {

        // Puesta a 0 del temporizador
        progressBar.setProgress(0);

        // Pitido final para indicar cambio de ejercicio
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference switches the whistle on and off, and it defaults to on when
            // never set; "voz" works the same way for speech.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz: próximo ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        // Pausa
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Inner class whose constructor builds and shows the exit dialog at once; it reads and sets
     * the activity's isCanceled and calls the activity's finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Instancia del diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with the system back key, which, like Continuar and the
            // close icon, leaves the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Acción de botón Cerrar
            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the step as canceled keeps the paused timer's callbacks from
                    // navigating onward while the routine is being closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the same task, then opens
                    // the plan's overview screen as the new starting point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
                }
            });
            // Continuar la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show(); // Mostrar el cuadro de diálogo
        }
    }

    private void setUpBottomBanner() {

        // Test en dispositivo físico
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Listener del anuncio
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Banner cargado correctamente
            }

            @Override
            public void onAdClosed() {
                // Banner cerrado correctamente
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where a lifecycle callback runs before the banner view
        // has been set.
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
        // Cancelling here keeps a timer that is still running from calling onCountdownFinish on an
        // activity that is already destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
