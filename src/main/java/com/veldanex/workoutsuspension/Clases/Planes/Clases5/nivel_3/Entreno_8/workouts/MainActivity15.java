/*
 * Runs one timed exercise screen: it shows a looping GIF from the assets, counts down a fixed
 * number of seconds with a text readout and a progress bar, and at zero plays a whistle and speaks
 * the end word when the stored preferences allow. Pausing works through flags, not by stopping the
 * timer directly. Handlers set isPaused or isCanceled, and the next timer tick cancels itself. The
 * continue button then builds a new timer from the saved remaining milliseconds. Banner and
 * interstitial ads load alongside, and a close dialog either starts Clase5Nivel3Entreno8 or leaves
 * the exercise paused.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    // AdView Google
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC"; // Dispositivo de prueba
    private AdView mBottomBanner;

    // TextToSpeech SN Clases.
    private TTSManager ttsManager = null;
    // Configuración
    private SharedPreferences sharedPref;
    // Gif
    private GifImageView gifImageView;
    // Progress y Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise title, description, asset GIF file name and video id; onCreate copies them into
     * final locals so the info click handler can pass them as extras.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Exercise length in whole seconds; both the first timer length (duration * 1000) and the
     * progress divisor (duration * 10) come from it.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the exercise is being left (left button, Salir in the close dialog); like isPaused
     * it stops the timer at its next tick and makes onFinish skip the end cues.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, written on each accepted tick and reset to 0 when the countdown
     * ends; 0 means there is nothing to resume, so the continue button ignores taps while it is 0.
     */
    private long timeRemaining = 0;

    /**
     * Shown when Salir is pressed in the close dialog; its listener reloads a new ad after each
     * close.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Orientación de pantalla vertical
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info button pauses the exercise like the other interruptions: the GIF stops
                // now and the countdown cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno8 dx = new DialogInfoClases5Nivel3Entreno8(MainActivity15.this);
            }
        });


        // Ejercicios
        //Titulo Ejericio
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        // Final copies so the anonymous click listener below can read the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);


        // Load Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF file is read from the assets into memory; if it cannot be opened the
        // IOException is swallowed and the screen carries on without the GIF being set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Información del ejercicio
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the exercise, and coming back does not resume
                // it: onStart restarts only the GIF, so the user has to press continue.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this , DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Set ToolBar all clases
        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8); // Toolbar 8

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this); // Configuración
        // Each exercise on this screen lasts 35 seconds.
        duration =  Integer.parseInt("35"); //Duracion en segundos cada ejercicio

        // Set ToolBar ejercicios ocultos.
        ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);


        // AdView Google
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused exercise with time left can resume; taps while running or after
                // the countdown reached zero are ignored, so no second timer is started.
                if (!isPaused || timeRemaining == 0) return;
                // Reinicia gif
                gifImageView.startAnimation();

                // Reiniciar el estado de pausa
                isPaused = false;
                // isCanceled is cleared too, otherwise the new timer would cancel itself on its
                // first tick.
                isCanceled = false;

                // Guarda el tiempo restante actual
                long remainingTime = timeRemaining;

                // The old timer is cancelled first so it cannot keep writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a share of the full duration on a 0 to 100 scale: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing works here: the first tick after isPaused or isCanceled is
                            // set stops this timer, and timeRemaining keeps the value from the
                            // last accepted tick.
                            cancel(); // Detener el temporizador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or canceled gives no whistle or voice.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // SN de continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(continua));
                }
            }
        });

        // Botón Pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not cancel the timer itself; it runs for at most one more 100 ms
                // interval and then cancels itself in onTick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(pausa));
                }
                isPaused = true;
            }
        });

        // Botón de izquierda: pausar
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so any pending tick cancels the timer and
                // onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(String.valueOf(pausa + ejercicioName));
                }
                // Pause_15 opens with no transition animation, and finish removes this screen;
                // onDestroy then cancels the timer.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish(); // Finalizar la actividad actual

            }
        });



        // Ocultar el botón derecho
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        // Cerrar el entrenamiento
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Opening the close dialog pauses the exercise; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(MainActivity15.this); // DialogCerrarRutina para confirmar el cierre
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir la aplicación
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND); // Crear el Intent para compartir
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");

                // Iniciar la actividad para compartir
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Progreso y Timer
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned 180 degrees, so as progress drops from 100 to 0 it empties from
        // the mirrored side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text-To-Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35000 ms for the first timer.
        long durationInMillis = duration * 1000;
        // Same tick and finish logic as the timer built by the continue button; it starts as soon
        // as the screen is created.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the current time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Publicidad interstitial
        mInterstitialAd  = new InterstitialAd (getApplicationContext());
        mInterstitialAd .setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the screen becomes visible again; the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops whenever the screen is hidden, whatever the timer state.
        gifImageView.stopAnimation();

    }

    /**
     * Back opens the close dialog and does not call super, so Back never leaves this screen
     * directly.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Function Count zero
    private void onCountdownFinish() {
        // timeRemaining goes back to 0 so the continue button stays inert after the end.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Sonido de silbato que indica el final del ejercicio si está habilitado en las preferencias
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Decir en voz alta "fin" si la voz está habilitada en las preferencias
        if (sharedPref.getBoolean("voz", true)) {
            String fin = getResources().getString(R.string.end);
            ttsManager.initQueue(String.valueOf(fin));
        }
    }

    // Publicidad AdView
    private void setUpBottomBanner() {
        // The banner request is built with the test device id; the listener callbacks are empty.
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

    public void onResume() {
        super.onResume();
        // The banner is null-checked in each lifecycle method before use.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so its callbacks stop updating views after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // DialogCerrarRutina para confirmar el cierre de la rutina
    private class DialogCerrarRutina {
        /**
         * Constructing this object builds the confirmation dialog and shows it at once; callers
         * keep no reference to it.
         */
        private DialogCerrarRutina(Context activity) {

            // Configuración del cuadro de diálogo
            final Dialog dialog = new Dialog(activity);
            // The dialog has no title bar and a transparent window background, so only the custom
            // layout is visible.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botones del cuadro de diálogo
            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;
            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar el cuadro de diálogo al hacer clic en el botón de cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses the dialog, and the exercise stays paused.
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });

            // Evento del botón "Salir"
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Salir clears the task's activity stack, starts Clase5Nivel3Entreno8, shows
                    // the interstitial and marks the countdown canceled so its end cues never
                    // play.
                    finishAffinity(); // Cerrar las actividades de la tarea
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class)); // Abrir la pantalla del entrenamiento
                    mInterstitialAd.show(); // Mostrar anuncio intersticial
                    isCanceled = true; // Cancelar el temporizador
                }
            });

            // Evento del botón "Continuar"
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuar only dismisses the dialog; the timer resumes only through the
                    // screen's continue button.
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });

            dialog.show(); // Mostrar el cuadro de diálogo
        }
    }

    // Anuncios
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each call starts a fresh load; it runs once from onCreate and again from the
        // interstitial's close listener.
        mInterstitialAd.loadAd(adRequest);
    }
}
