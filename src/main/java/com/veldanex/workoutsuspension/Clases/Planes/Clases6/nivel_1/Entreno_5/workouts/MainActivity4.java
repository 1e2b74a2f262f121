/*
 * Runs one timed exercise screen of a workout. It loads and animates a GIF from assets, counts
 * down 40 seconds with a progress bar and a seconds label, and hands off to a pause screen when
 * time runs out. The countdown state is shared through the isPaused and isCanceled flags and
 * timeRemaining: pause-like actions set the flags, the running timer cancels itself on its next
 * tick, and the continue button builds a fresh timer from the saved remaining time. Voice prompts
 * through TTSManager and a whistle through SoundPool depend on the "voz" and "pito" preferences.
 * The previous and next buttons, the close dialog and the end of the countdown each leave this
 * activity for another screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles one exercise whose name, description, GIF asset and video id are fixed in
 * onCreate. The next exercise's name is used only in spoken announcements.
 */
public class MainActivity4 extends AppCompatActivity {
    // Dispositivo de prueba para los anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set once in onCreate. The first four are copied into the intent for DetailActivityClases,
     * and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    // Variables
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, 40 after onCreate. Both timers divide by duration * 10 to turn
     * the milliseconds left into the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;


    // Variable para saber si el temporizador está pausado
    private boolean isPaused = false;
    /**
     * The continue button replaces this field each time the countdown resumes, and onDestroy
     * cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    //Bandera para determinar si el temporizador ha sido cancelado
    private boolean isCanceled = false;
    // Variable para guardar el tiempo restante
    private long timeRemaining = 0;

    //Anuncio Banner de la parte inferior de la pantalla.
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //fijar orientacion portrait

        setContentView(R.layout.activity_clase_ejercicio);


        //Buttton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here only sets the flag. The running timer sees it on its next tick, so
                // timeRemaining keeps the last tick's value.
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno5 (MainActivity4.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        //Set imagen de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Set título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory with IOUtils and handed to the view as
            // bytes. If the asset can't be opened, the IOException is caught and setup continues
            // without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Datos del ejercicio para la pantalla de detalle
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageEjer = findViewById(R.id.ejer4);
        imageEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonEjercicio = findViewById(R.id.info);
        buttonEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen gets the exercise data under the keys titulo, desc, gif and
                // video. This activity stays underneath, left paused.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });



        // Recuperar configuración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. 40 here gives an initial time of 40 * 1000 = 40000 ms
        // further down.
        int mInitialMinute = Integer.parseInt("40");
        duration = mInitialMinute;

        // Configurar anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Configurar botón "continuar"
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is ignored unless something paused the screen first.
                if (!isPaused) return;
                gifImageView.startAnimation();

                // Continuar temporizador
                isPaused = false;
                isCanceled = false;

                // Reiniciar temporizador
                long remainingTime = timeRemaining;
                // Cancelling the old instance covers a pause and continue within a single tick,
                // before the old timer has seen the flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked inside onTick and at the start of onFinish, so a
                        // pause takes effect on the next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer, so with duration 40 a
                            // resume from 20000 ms shows 50.
                            int progress = (int) ((millisUntilFinished ) / (duration * 10));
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

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });


        // Configurar botón "pausa"
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only isPaused is set, so the countdown can later resume; isCanceled is left
                // alone.
                isPaused = true;

            }
        });

        //Ejercicio anterios
        ImageView ejerAnterior = findViewById(R.id.left);
        ejerAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the current timer cancel itself on its next tick and
                // keeps its onFinish from also launching Pause_5 while this screen is handed over.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioName;
                    ttsManager.initQueue(a+b);
                }

                // Previous goes to Pause_4 and next to Pause_5. finish() removes this screen from
                // the back stack, and overridePendingTransition(0, 0) drops the switch animation.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ejercicio siguiente
        ImageView ejerSiguiente = findViewById(R.id.right);
        ejerSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    // Next announces the following exercise's name, while previous announces this
                    // exercise's own name.
                    String b = ejercicioNext;
                    ttsManager.initQueue(a+b);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView buttonClosed = findViewById(R.id.buttonClose);
        buttonClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only pauses; the dialog's buttons decide whether to leave the workout.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser. The timer stays
                // paused afterwards until continue is pressed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        // Configurar temporizador y barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it fills and drains from the opposite edge.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Iniciar Text To Speech Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo inicial en milisegundos
        long mInitialTime = mInitialMinute * 1000;

        // Inicializar CountDownTimer
        countDownTimer = new CountDownTimer(mInitialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Si el temporizador está pausado o eliminado, cancelar el CountDownTimer
                    cancel();
                } else {
                    // Actualizar valores en la interfaz de usuario
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and anything under 400 ms gives 0.
                    int progress = (int) ((millisUntilFinished ) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If a button set a flag after the last tick, finishing must not also open
                // Pause_5.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, for instance after
        // returning from the detail screen. The countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Back does not finish the activity. It pauses the screen and asks through the close
        // dialog instead.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Called only from an onFinish that found neither flag set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Tono
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String a = getResources().getString(R.string.pausa);
            String b = ejercicioNext;
            ttsManager.initQueue(a+b);
        }
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner view.
        AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels whichever timer is current, either the one started in onCreate or the last one
        // created by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows its dialog in the constructor, so callers just create it and drop the
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialogExit = new Dialog(context);
            dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it and leaves the
            // screen paused.
            dialogExit.setCancelable(true);
            dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogExit.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogExit.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogExit.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogExit.findViewById(R.id.buttonContinuar);


            /**
             * Cerrar dialogo
             */
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogExit.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer canceled so it cannot open Pause_5. It then finishes this
                    // activity and those below it with the same affinity, and reopens the
                    // Clase6Nivel1Entreno5 screen.
                    isCanceled = true;
                    dialogExit.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            // Continuing only dismisses the dialog; the countdown stays paused until the screen's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogExit.dismiss();
                }
            });
            dialogExit.show();


        }
    }

}
