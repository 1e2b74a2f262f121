/*
 * Shows a 40-second countdown screen for the upcoming exercise, with its name, looping gif, a link
 * to a detail screen and a bottom ad banner. A custom CountDownTimer ticks every 100 ms, updates
 * the seconds text and progress bar, and records the time left in timeRemaining. The isPaused and
 * isCanceled flags are shared by the timers, the buttons and the exit dialog. Any interruption
 * sets isPaused, and the running timer then cancels itself on its next tick. Play builds a fresh
 * timer from timeRemaining. When time runs out, an optional whistle and spoken name play, and
 * MainActivity5 opens while the current task's activities are cleared; the left and right arrows
 * skip straight to MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-locked activity; every piece of state lives in fields that the anonymous listeners and
 * timers share.
 */
public class Pause_5 extends AppCompatActivity {

    private android.widget.TextView textView;
    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow goes back to MainActivity4; ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;

    /**
     * When set, the next timer tick cancels the timer and onFinish does nothing; only the Play
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (left or right arrow, or the dialog's exit), so a timer
     * still running neither updates the UI nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by an unpaused tick; Play resumes from it. It stays 0
     * until such a tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoCaratula = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the gif and the countdown, and the user must press
        // Play to continue.
        infoCaratula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(Pause_5.this);
            }
        });

        // Obtenemos los datos del ejercicio de los recursos
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name read below from the APK assets; the same name is passed to the detail
        // screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // Muestra el nombre del ejercicio en el título
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Obtiene los bytes del archivo gif
        try {
            // The whole gif is read into memory for GifImageView. If the asset can't be opened,
            // the exception is swallowed, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException e){
        }

        ImageView imageView5 = findViewById(R.id.ejer5);
        imageView5.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer5 icon red with SRC_IN, so its shape keeps only the solid color.
        imageView5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        // Obtener referencia al ImageView
        ImageView imageView = findViewById(R.id.image);
        // Establecer el recurso de imagen en el ImageView
        imageView.setImageResource(R.drawable.clases_06);

        // Obtener referencia al LinearLayout
        LinearLayout linearLayout = findViewById(R.id.info);

        // Añadir un OnClickListener al LinearLayout
        final String titu = ejercicioName;
        // Final local copies let the anonymous listener below capture the exercise data.
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown; onStart restarts the gif on
                // return but not the timer.
                isPaused = true;

                // Creamos un intent para iniciar la actividad DetailActivity
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);

                // Agregamos los datos como extras al intent
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);

                // Iniciamos la actividad DetailActivity
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is found, because setUpBottomBanner uses it right away.
        setUpBottomBanner();

        //Actualiza el texto del TextView
        TextView textPausa = findViewById(R.id.textPausa);
        // Sets the text of textPausa to R.string.preparate.
        textPausa.setText(R.string.preparate);


        // Obtiene las preferencias compartidas y fija la duración de la cuenta regresiva
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 40 here.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

// Inicia el TTS Manager
        ttsManager = new TTSManager();
        // Started before the timer because onFinish and the buttons queue speech through this
        // manager.
        ttsManager.init(this);

// Configura el CountDownTimer
        long countdownDuration = (long) duration * 1000;
        // 40 × 1000 = 40000 ms total, with a tick every 100 ms.
        timer = new CountDownTimer(countdownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualiza el progressBar
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39950 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration×10 (400 ms per unit), which turns time left into 0–100:
                    // 40000 → 100, 20000 → 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {

                    // Cancela el CountDownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a timer that completes after being paused or abandoned, so it
                // never navigates on its own in those states.
                if (isPaused || isCanceled) return;
                // Reproduce el sonido y el tts si las preferencias están activadas
                if (sharedPref.getBoolean("pito", true)) {
                    // Both preferences default to true when they were never saved.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Reinicia el progressBar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity5 takes over a cleared back stack. The arrow buttons only call
                // finish.
                finishAffinity();
            }
        }.start();


        // Añadimos un OnClickListener al ImageView de cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creamos un diálogo de confirmación para salir de la rutina
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                // The dialog is shown first; the countdown then stops at its next tick whether the
                // user exits or stays.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown just like the other interruptions.
                isPaused = true;

                // Crea un intent de tipo ACTION_SEND
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Añade la app del store al texto a compartir
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                // Only plain text goes into the share intent; createChooser below lets the user
                // pick the target app.
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                // Lanza el intent con un chooser
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Botón de continuar
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already running, so repeated taps can't start a second timer.
                if (!isPaused) return;
                // Reproduce el tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Inicia la animación del gif
                gifImageView.startAnimation();

                // Cambia el valor de isPaused e isCanceled a false
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it again.
                isCanceled = false;

                if (timer != null) {
                    // The old timer may not have ticked since the pause was set, so it is
                    // cancelled explicitly before being replaced.
                    timer.cancel();
                }
                // Crea un nuevo CountDownTimer con el tiempo restante
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualiza el progressBar
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same 0–100 mapping as the first timer, since duration is unchanged.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same ending as the first timer: whistle, spoken name, reset bar, then
                        // MainActivity5 with the task cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Reproduce el tts si la preferencia está activada
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        // Reinicia el progressBar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Inicia el nuevo CountDownTimer
                timer.start();
            }
        });

        // Botón de pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación del gif
                gifImageView.stopAnimation();

                // Cambia el valor de isPaused a true
                isPaused = true;

                // Reproduce el tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón izquierdo
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambia el valor de isPaused y isCanceled a true
                isPaused = true;
                // isCanceled is set too, so the abandoned timer can't fire its navigation after
                // the new screen opens.
                isCanceled = true;

                // Reproduce el tts
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Vuelve al ejercicio anterior y finaliza la actividad actual
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike onFinish, leaves earlier activities of the task in place.
                finish();
            }
        });

        // Botón derecho
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambia el valor de isPaused y isCanceled a true
                isPaused = true;
                // Skips the rest of the countdown and goes ahead to MainActivity5 without the
                // whistle.
                isCanceled = true;

                // Reproduce el tts
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Inicia la siguiente actividad y finaliza la actividad actual
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Clase que crea un diálogo de confirmación para salir de la rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes it, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any timer still running from navigating after the user has chosen to
                    // exit.
                    isCanceled = true;
                    // Cierra la actividad actual y vuelve a la pantalla del entreno
                    dialog.dismiss();
                    finish();
                    // Returns to the workout overview screen; startActivity still works after
                    // finish because the activity is not destroyed yet.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog only; the user still has to press Play to resume the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        // Restarts only the gif; the countdown state is left as it was.
        super.onStart(); gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif animation whenever the activity is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit confirmation and
        // pauses instead.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        //BANNER INFERIOR
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}

        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Null checks cover lifecycle calls made before the banner field is assigned in
            // onCreate.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner in onPause matches the resume call in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling here stops a pending onFinish from starting MainActivity5 after the
            // activity is gone.
            timer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
