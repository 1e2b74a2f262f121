package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second rest screen shown before the exercise ejercicioName. When the countdown ends, it
 * opens MainActivity15; the left arrow goes back to MainActivity7 and the right arrow skips ahead
 * to MainActivity15.
 */
public class Pause_15 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. The progress math below relies on it being at least 1.
     */
    private int duration;
    private TTSManager ttsManager =null;

    // Definir una variable para el estado de pausa
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Definir una variable para el estado de cancelación
    private boolean isCanceled = false;
    // Definir una variable para almacenar el tiempo restante
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening any overlay (info dialog, details screen, share chooser, close dialog) stops the
        // GIF and sets isPaused. The countdown therefore freezes until the user presses continue.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Establecer el estado de pausa en true
                isPaused  = true;

                new DialogInfoClases5Nivel1Entreno3(Pause_15.this);
            }
        });

        // ejercicio0Name is the exercise announced when going back (left), and ejercicioName the
        // one announced when going forward or on finish.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        // The video value is passed through to DetailActivityClases unchanged, as the "video"
        // extra.
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejer8 =this.findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image =this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies, so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Establecer el estado de pausa en true
                isPaused  = true;

                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration drives both the timer length (x) and the progress scale. Changing it here keeps
        // both consistent.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // With duration 10, milliseconds is 10000 ms.
        long milliseconds = duration * 1000L;

        // Crear un contador con un intervalo de 100 milisegundos
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // Verificar si el contador está en pausa o cancelado
                if (isPaused || isCanceled) {
                    // Cancelar el contador
                    this.cancel();
                } else {
                    // Actualizar el texto y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (duration*10) gives the percent left. For example,
                    // 7300 / 100 = 73, so the bar runs from about 100 down to 0 when max is 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Almacenar el tiempo restante en la variable
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle plays on this timer's finish and on the resumed timer's finish below.
            // Both "pito" and "voz" default to on when unset.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el nombre del ejercicio
                    String text = ejercicioName;
                    // Inicializar el motor TTS y reproducir el ejercicio
                    ttsManager.initQueue(text);
                }
                // Detener el progreso
                progressBar.setProgress(0);

                // The intent is started before finishAffinity, so the next exercise screen
                // survives while this task's earlier activities are closed.
                // overridePendingTransition(0, 0) removes the switch animation.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView saliEntreno = findViewById(R.id.buttonClose);
        saliEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog does not stop the timer by itself. Setting isPaused is what
                // makes the countdown cancel on its next tick.
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();

                // Establecer el estado de pausa en true
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Establecer el estado de pausa en true
                isPaused  = true;

                // The shared text is the app's store page. The chooser lets the user pick the
                // target app.
                String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain"); // Mime type
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink); // Body text
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Each press while paused starts a new timer from timeRemaining, after cancelling any old
        // timer.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Obtener el texto a reproducir para continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Reproducir el texto con TTSManager
                    ttsManager.initQueue(text);
                }

                // Reanudar la animación
                gifImageView.startAnimation();

                // Establecer el estado de pausa en false
                isPaused = false;
                // Establecer el estado de cancelación en false
                isCanceled = false;
                // Recuperar el tiempo restante de la variable
                long timeRemaining = Pause_15.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo contador con el tiempo restante y un intervalo de 100 milisegundos
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el contador está en pausa o cancelado
                        if (isPaused || isCanceled) {
                            // Cancelar el contador
                            this.cancel();
                        } else {
                            // Actualizar el texto y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same percent formula as the first timer, so the bar continues
                            // from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante en la variable
                            Pause_15.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            // Obtener el nombre del ejercicio
                            String ejercicioName = Pause_15.this.ejercicioName;
                            // Reproducir el texto con TTSManager
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Detener el progreso
                        progressBar.setProgress(0);

                        // Same hand-off as the first timer's finish: the next screen opens and the
                        // task's earlier activities close.
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación
                gifImageView.stopAnimation();

                // Establecer el estado de pausa en true
                isPaused = true;

                // Pausing only stops the GIF and sets the flag. The running timer cancels itself
                // on its next tick, and timeRemaining keeps the last value.
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el texto a reproducir para pausa
                    String text = getResources().getString(R.string.sn_pause);
                    // Reproducir el texto con TTSManager
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both flags are set so the timer stops before this screen is left. Otherwise it could
        // still finish and open MainActivity15.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecer el estado de cancelación en true
                isCanceled = true;
                // Establecer el estado de pausa en true
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el nombre del ejercicio anterior
                    String ejercicio0Name = Pause_15.this.ejercicio0Name;
                    // Reproducir el texto con TTSManager
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Regresar al ejercicio anterior
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                // Uses plain finish, not finishAffinity, so activities below this one in the task
                // stay.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecer el estado de cancelación en true
                isCanceled = true;
                // Establecer el estado de pausa en true
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el nombre del ejercicio siguiente
                    String ejercicioName = Pause_15.this.ejercicioName;
                    // Reproducir el texto con TTSManager
                    ttsManager.initQueue(ejercicioName);
                }

                // Ir al ejercicio siguiente
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarting the GIF here does not clear isPaused, so the countdown stays frozen after
     * returning from another screen until continue is pressed.
     */
    @Override
    protected void onStart () {
        super.onStart();

        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves the screen directly. It pauses and asks for confirmation through
     * DialogCerrarRutina.
     */
    @Override
    public void onBackPressed() {
        // Customize the back button
        new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();

        // Establecer el estado de pausa en true
        isPaused = true;
    }

    /**
     * Inner class, so its buttons can set this activity's isCanceled and finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Setting isCanceled stops the countdown, so its onFinish cannot open the next
            // exercise after leaving. The screen then finishes and goes back to the
            // Clase5Nivel1Entreno3 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Establecer el estado de cancelación en true
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
                }
            });

            // Continuar only closes the dialog. The timer stays paused until the continue button
            // on the screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner. DEVICE_ID is registered as a test device for this request.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle callbacks against mBottomBanner not being set, for
        // example if onCreate stopped before findViewById.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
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
