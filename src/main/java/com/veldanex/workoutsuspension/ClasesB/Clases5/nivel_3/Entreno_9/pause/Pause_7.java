package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    // Declaramos las variables
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    private GifImageView gifImageView;

    // Anuncios banner
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    // Variables para pausar y reanudar el contador
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the info dialog pauses the timer; only the continue button starts it
                // again from the saved time.
                gifImageView.stopAnimation(); // Para el gif

                isPaused = true; // Para el cronómetro

                new DialogInfoClases5Nivel3Entreno9(Pause_7.this); // Mostramos el cuadro de diálogo
            }
        });

        // Asignación de nombres y gifs
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        // Hacemos invisibles las imágenes que vamos a cambia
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

        // Ponemos el nombre del ejercicio
        TextView txtName = findViewById(R.id.titulo);
        txtName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Leemos y ponemos el gif
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole gif asset is read into memory before playback; if it cannot be read, the
            // screen simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Ponemos el color y el icono guay
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Ponemos la imagen
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05);

        // Variables para mostrar la información del ejercicio
        String name = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Click en la info del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Para el gif

                // The timer stays paused when coming back from the detail screen, until continue
                // is pressed.
                isPaused = true; // Para el cronómetro

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Anuncios banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Ponemos el texto
        TextView p = findViewById(R.id.textPausa);
        p.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Cronómetro
        duration = Integer.parseInt(("45")); // Duración en segundos

        // Rotación de la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so it drains in the opposite direction as progress falls
        // toward zero.
        progressBar.setRotation(180f);

        // TextView para mostrar el tiempo restante
        textView = findViewById(R.id.timer);

        // Instanciamos el manager de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crea un CountDownTimer que dura 'duration resultante * 1000' milisegundos
        // y emite eventos cada 100 milisegundos
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            // Este método se llama cada 100 milisegundos mientras el contador está en marcha
            public void onTick(long l) {

                // A tick only updates the UI while neither flag is set; the first tick after
                // pausing cancels this timer, so resuming has to start a new timer from
                // timeRemaining rather than restart this one.
                if (!isPaused && !isCanceled) {

                    // Texto con el tiempo restante
                    textView.setText(String.valueOf(l / 1000));

                    // Calcula el valor actual del progreso de la barra
                    int progress = (int) (l / (duration * 10));

                    // Actualiza la barra progresiva con el progreso actual
                    progressBar.setProgress(progress);

                    // Only ticks that run while active store the remaining time, so after a pause
                    // it holds the last shown value, at most one 100 ms tick old.
                    timeRemaining = l; // Guardamos el tiempo restante en la variable
                }
                        else {

                            // Cancelling from inside onTick stops further ticks and onFinish, so a
                            // paused or skipped timer never moves on to the next screen by itself.
                            cancel(); // Cancelamos el temporizador si está pausado o cancelado
                        }
                    }

            @Override
            // Este método se llama cuando el contador termina
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // Sonido de pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Establecemos el progreso de la barra a cero cuando el contador finaliza
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the rest of its task below it, so going
                // back from the next screen does not return to this pause.
                finishAffinity();
            }
        }.start(); // Inicia el contador

        // Click en la cruz para salir del entrenamiento
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this); // Mostramos el cuadro de diálogo

                gifImageView.stopAnimation(); // Para el gif
                isPaused = true; // Para el cronómetro
            }
        });

        // Boton de compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Para el gif
                isPaused = true; // Para el cronómetro

                Intent sharingIntent = new Intent(Intent.ACTION_SEND); // Creamos un intent para compartir

                sharingIntent.setType("text/plain"); // Establecemos el tipo de datos que se van a compartir
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"; // Texto a compartir
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody); // Agregamos el texto

                startActivity(Intent.createChooser(sharingIntent, "Share with")); // Mostramos el cuadro de diálogo de compartir
            }
        });

        // Click en el continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation(); // Reanuda el gif

                isPaused = false; // Sin para el cronómetro
                isCanceled = false; // No cancela el cronómetro

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el contador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {

                            // Texto con el tiempo restante
                            textView.setText(String.valueOf(l / 1000));

                            // Calcula el valor actual del progreso de la barra
                            int progress = (int) (l / (duration * 10));

                            // Actualiza la barra progresiva con el progreso actual
                            progressBar.setProgress(progress);

                            timeRemaining = l; // Guardamos el tiempo restante en la variable
                        }
                        else {

                            cancel(); // Cancelamos el temporizador si está pausado o cancelado
                        }
                    }

                    // Este método se llama cuando el contador termina
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Establecemos el progreso de la barra a cero cuando el contador finaliza
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Click en el pausa
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Para el gif
                isPaused = true; // Para el cronómetro

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Click en la flecha derecha: siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // El cronómetro se cancela
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's finish, which clears the
                // whole task.
                finish();
            }
        });

        // Click en la flecha izquierda: ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // El cronómetro se cancela
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted on every return to the foreground, even if the timer is still
        // paused.
        gifImageView.startAnimation(); // Empieza el gif
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation(); // Para el gif
    }

    // Cuando pulse el botón atrás
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this); // Mostramos el cuadro de diálogo

        gifImageView.stopAnimation(); // Para el gif
        isPaused = true; // Para el cronómetro
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // The banner is checked for null before each lifecycle call, and is paused, resumed and
        // destroyed along with the activity.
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cuadro de diálogo para cerrar el entrenamiento
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside touch, which likewise
            // leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Click en la cruz
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerramos el cuadro de diálogo
                }
            });

            // Botón de salir del entrenamiento
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled = true; // Cancela cronómetro
                    dialog.dismiss();
                    finish();
                    // Goes back to the workout overview screen; this activity is already
                    // finishing.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });

            // Botón de continuar el entrenamiento
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss(); // Cerramos el cuadro de diálogo
                }
            });

            dialog.show();
        }
    }
}
