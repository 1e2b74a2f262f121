/*
 * Runs a 40-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's name, an animated GIF from assets and a draining progress bar, and when the countdown
 * ends it whistles and speaks the name, as the "pito" and "voz" preferences allow, then opens
 * MainActivity7. Pausing works through the shared isPaused and isCanceled flags: a pausing click
 * only sets a flag, and the next tick of the running timer sees it and cancels itself, leaving
 * timeRemaining at the last unpaused value. The resume button then builds a new timer from
 * timeRemaining. The arrow buttons jump to MainActivity6 or MainActivity7 at once, and the close
 * button or the back key opens a dialog that can leave for Clase6Nivel1Entreno17.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields shared by the anonymous listeners and timers created in onCreate, so
 * every flag change is seen by whichever timer is running.
 */
public class Pause_7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // Variables de nombres y descripciones
    String ejercicioName;
    /**
     * Together with ejercicioName, these hold the upcoming exercise's description, asset GIF file
     * name and video id, which are forwarded to DetailActivityClases as extras.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private boolean isPaused = false; // Variable para controlar si se ha pausado el temporizador
    /**
     * Set in onCreate and reassigned by the resume listener; onDestroy cancels whatever this field
     * holds.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para controlar si el temporizador se ha cancelado
    private long timeRemaining = 0; // Variable para guardar el tiempo restante del temporizador

    /**
     * Name spoken when the left arrow goes back to MainActivity6.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Portrait
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here, and the running timer cancels itself on its next
                // tick; within this class, only the resume listener clears isPaused again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(Pause_7.this);
            }
        });

        // ejercicio0Name belongs to the previous exercise, while the other four describe the
        // exercise that follows this pause.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Indicators ejer11 to ejer15 are hidden for this workout.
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

        // Establecer el título del ejercicio
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is silently caught, which leaves the GIF view empty while
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but paints it entirely in colorRojo.
        int colorFilter4 = ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo);
        ejer7.setColorFilter(colorFilter4, PorterDuff.Mode.SRC_IN);

        // Obtener la referencia de la imagen y establecer la imagen correspondiente
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Obtener la referencia al LinearLayout
        String titulo = ejercicioName;
        // These copies are captured by the click listener below, which sends them as the extras
        // titulo, desc, gif and video.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);

        // Agregar OnClickListener al LinearLayout
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get the bottom banner from the layout
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here, and onResume, onPause and onDestroy forward the activity
        // lifecycle to it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Bloque de código para el progress bar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds, so 40 gives millisInFuture = 40000 below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation draws the bar mirrored, so as progress falls from 100 to 0 it
        // drains toward the opposite end.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        // Initialised once here; every spoken message in this activity goes through initQueue on
        // this instance.
        ttsManager.init(this);

        // Crear el contador descendente
        long millisInFuture = duration * 1000; // Duración total del contador en milisegundos
        long countDownInterval = 100; // Intervalo de tiempo en milisegundos entre actualizaciones del contador
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Example with duration 40: at 30000 ms left, the text shows 30 and progress is
                // 30000 / 400 = 75. At 29950 ms the text already shows 29, because integer
                // division truncates.
                if (!isPaused && !isCanceled) {
                    // Calcular los segundos restantes
                    long secondsRemaining = millisUntilFinished / 1000;

                    // Actualizar el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(secondsRemaining));

                    // Calcular el progreso actual
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar el progreso en el ProgressBar
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si se pausa o se cancela
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a timer that ends after a pause, skip or exit from opening
                // MainActivity7.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir el sonido del pitido
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                // Establecer el progreso a 0 cuando termine el contador
                progressBar.setProgress(0);
                // Iniciar una nueva actividad
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                // With zero animations the switch appears instant. finishAffinity then closes this
                // activity together with those below it in the task that share its affinity,
                // whereas the arrow buttons only call finish.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two dialog buttons that only dismiss leave the countdown paused until resume
                // is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other overlays, and the chooser sends a
                // plain-text store address.
                Intent compartir = new Intent(android.content.Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        // Agregar un botón para reanudar el temporizador
        ImageView resumeButton = findViewById(R.id.continuar);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless paused, so repeated taps cannot start a second timer
                // next to a running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case it has not yet reached a tick that would cancel
                // it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo contador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Calcular los segundos restantes
                            long secondsRemaining = millisUntilFinished / 1000;

                            // Actualizar el TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(secondsRemaining));

                            // Calcular el progreso actual
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar el progreso en el ProgressBar
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si se pausa o se cancela
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer: a pause, skip or exit after resuming
                        // keeps this run from opening MainActivity7.
                        if (isPaused || isCanceled) return;
                        // Anunciar el siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);
                        // Lanzar nueva actividad después de la pausa
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Agregar un botón para pausar el temporizador
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike resume, this has no guard, so repeated taps just repeat the spoken pause
                // message.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel and any onFinish return early,
                // so only this navigation takes place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                // Iniciar una nueva actividad
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                // Goes back to the previous exercise screen, and finish closes only this activity.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens MainActivity7 at once, announcing the same
                // name a normal finish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                // Iniciar una nueva actividad
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a cancelable, title-less dialog with a transparent background as soon as it
     * is constructed, and callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            Dialog builder;
            builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setCancelable(true);
            builder.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            builder.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final Dialog dialog = builder;

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button cont = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing only dismisses the dialog, and the countdown stays paused.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the timer so its callbacks stop, then leaves this screen for
                    // Clase6Nivel1Entreno17.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the same exit dialog as the close button and pauses
        // the countdown.
        new Pause_7.DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Pause length in seconds, set in onCreate; the progress math divides by duration * 10 so that
     * the bar runs from 100 down to 0.
     */
    private int duration;

    /**
     * Requests one ad for the bottom banner, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the banner so it follows the activity lifecycle.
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
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown held in the field, then destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
