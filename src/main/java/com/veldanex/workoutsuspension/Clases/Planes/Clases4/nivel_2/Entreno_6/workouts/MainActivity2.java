/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * 40-second countdown with a progress bar and a seconds label. The isPaused and isCanceled flags
 * are shared by every button and by the timer callbacks. A tick that sees either flag cancels its
 * own timer, and the continuar button builds a new timer from timeRemaining, the last value an
 * unpaused tick stored. When the countdown ends, or the right arrow is pressed, the screen may
 * whistle and speak the next exercise, then replaces itself with Pause_3; the left arrow goes to
 * Pause_2 instead. Voice and whistle follow the "voz" and "pito" preferences, both on by default,
 * and the banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Set by every control that interrupts or leaves the exercise; each timer tick and onFinish
     * check it, and continuar does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when the screen is being left (either arrow or the exit dialog); like isPaused it
     * makes the running timer stop itself, and continuar clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown length in seconds; it is turned into milliseconds for the first timer and also
     * divides the tick value when computing progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused or cancelled; it stays 0 until
     * such a tick runs, and it is the starting length of every timer built by continuar.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so the activity is not recreated by rotation, which
        // would restart the 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Mostrar el diálogo
                new DialogInfoClases4Nivel2Entreno6(MainActivity2.this);
            }
        });

        // The exercise fields are fixed here; ejercicioNext is only used when announcing the
        // following exercise, from the right arrow and from onCountdownFinish.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Get a reference to the GifImageView from the layout
        gifImageView = findViewById(R.id.gifImageView);

        // Load the GIF file from the assets folder
        try {
            // The whole asset is read into memory as a byte array, because the GifImageView is
            // given the GIF as bytes rather than as a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convertir el InputStream a un byte[]
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Set the byte[] to the GifImageView
            gifImageView.setBytes(gifBytes);

            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below pass the values captured now to
        // DetailActivityClases as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la animación GIF
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Verificar si el sonido de la app está activado
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Configurar el tiempo del temporizador
        duration = Integer.parseInt("40");

        // Banner Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Configura los botones
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the countdown is already running are ignored, so pressing continuar
                // twice cannot start a second timer.
                if (!isPaused) return;

                // Reanudar la animación GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Configurar el temporizador
                long remainingTime = timeRemaining;
                // Any earlier timer is cancelled before the field is replaced, so only one timer
                // updates the label and progress bar at a time.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The timer stops itself on the first tick after a pause or cancel, and
                        // continue cancels it before a new one starts. Because it is cancelled,
                        // onFinish does not run, and timeRemaining keeps the last value shown.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Integer division floors the value, so 39950 ms shows "39" and
                            // anything under 1000 ms shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el valor global
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();


                // The voice announcement is spoken only when the "voz" preference is true, and
                // true is assumed when the key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
            }


        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la animación GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }

                // Only the flag is set here; the timer keeps its state until its next tick sees
                // the flag and cancels itself, leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick that arrives before finish()
                // tears the screen down stops the timer and cannot trigger onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                // Verificar si el sonido de la app está activado
                boolean sonidoEnApp = sharedPref.getBoolean("voz", true);

                // Reproducir el texto TTS solo si el sonido está activado
                if (sonidoEnApp) {
                    // The announcement joins the "pausa" string with the current exercise name,
                    // because the left arrow leads to Pause_2 rather than to the next exercise.
                    String speechText = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speechText);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);

                // Passing 0 for both animations makes the switch to the pause screen happen
                // without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Verificar si el sonido de la app está activado
                boolean sonidoEnApp = sharedPref.getBoolean("voz", true);

                // Reproducir el texto TTS solo si el sonido está activado
                if (sonidoEnApp) {
                    // This is the same announcement and target that onCountdownFinish uses, so
                    // skipping ahead matches a countdown that runs out, except that no whistle
                    // plays.
                    String speechText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speechText);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog object builds and shows itself in its constructor, so no reference to
                // it is kept.
                new MainActivity2.DialogCerrarRutina(MainActivity2.this);
                // Detener la animación GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la animación GIF
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareAppLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                String shareText = shareAppLink ;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Configura el temporizador
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar la ProgressBar en 180 grados para que comience en el lado derecho
        textView = findViewById(R.id.timer);

        // The speech manager is created after the listeners are set up, but it exists before the
        // first timer starts and before any tap can reach a listener that speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configurar el temporizador
        long countdownTime = duration * 1000; // Convertir tiempo en segundos a milisegundos
        // This first timer has the same tick logic as the one built in continuar, but it starts
        // from the full duration.
        timer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el valor global
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Iniciar el GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass method, so it never closes the screen directly; it
        // pauses and asks through the exit dialog instead.
        new MainActivity2.DialogCerrarRutina(MainActivity2.this);
        // Detener la animación GIF
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Dismissing this dialog with the close icon or the continue button leaves isPaused true,
         * so the countdown resumes only through the activity's continuar button.
         */
        private DialogCerrarRutina(Context contex) {
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the content drawn by the dialog layout
            // show around the buttons.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //DEFINIR BOTONES
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //ACCION DE CERRAR EL CUADRO
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //ACCION DE SALIR DE LA RUTINA
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a tick that arrives during shutdown stops the
                    // timer instead of moving on to Pause_3.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones beneath it in the task that
                    // share its affinity, so the workout plan screen opened next becomes the new
                    // base.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class));
                }
            });

            //ACCION DE CERRAR EL CUADRO
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * This runs only from a timer's onFinish when neither flag is set, that is, when the countdown
     * ran out on its own.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value on the bar, so it is cleared explicitly;
        // for example, the last tick at 350 ms shows 0, but one at 450 ms would leave 1.
        progressBar.setProgress(0);

        // The whistle follows its own "pito" preference, independent of "voz", and also defaults
        // to on.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir "PITO FINAL"
            SoundPool.playWhistle(getApplicationContext());
        }

        // Verificar si el sonido de la app está activado
        boolean sonidoEnApp = sharedPref.getBoolean("voz", true);

        // Reproducir el texto TTS solo si el sonido está activado
        if (sonidoEnApp) {
            String speechText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speechText);
        }
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        // finish() removes this exercise from the back stack, and onDestroy then cancels whatever
        // timer is still stored.
        finish();

    }


    private void setUpBottomBanner() {

        // The request marks the device with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity2.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls safe if the banner view was not found in the
        // layout.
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
        // Cancelling here stops ticks from reaching views and flags after the activity is gone,
        // whichever of the two timers was the last one stored.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
