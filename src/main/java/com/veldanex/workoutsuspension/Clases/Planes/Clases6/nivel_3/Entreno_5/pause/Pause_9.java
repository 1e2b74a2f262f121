/*
 * Runs a 55-second rest countdown before the next exercise of a workout sequence. It shows the
 * exercise name, its animated GIF and a banner ad. A repeating timer updates a seconds label and a
 * progress bar and records the time left. When it ends, it plays a whistle, speaks the exercise
 * name and opens MainActivity9. The buttons and the back key only set the shared isPaused and
 * isCanceled flags, which the timer checks on each tick to stop itself. The continue button then
 * builds a new timer from the saved time left, and the side buttons jump to the previous or next
 * exercise.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause;

import android.app.Activity;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the previous exercise, spoken only when the left button moves back to MainActivity8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Declarar objetos para ajustes
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. It sets the timer length in milliseconds and the divisor that turns
     * the time left into a progress value.
     */
    private int duration;

    //isPaused and isCanceled flags
    private boolean isPaused = false;
    /**
     * Replaced by a new instance each time the continue button resumes. onDestroy cancels
     * whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    //declare a variable to keep track of the remaining time
    private long timeRemaining = 0;

    /**
     * Banner ad whose load, resume, pause and destroy are driven from setUpBottomBanner and the
     * activity lifecycle methods below.
     */
    private AdView mBottomBanner;
    /**
     * Added as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Declarar objetos TextView y Progressbar
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView; // Imagen Movil

    // Declarar el TTSManager
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set the screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown. Closing the dialog does not resume
                // it, because only the continue button clears isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name. It is read into the GIF view below and also passed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        //titulo ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If the asset cannot be opened, the exception is
            // swallowed and the GIF view simply stays empty.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colors with colorRojo.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals for the anonymous listener below, holding the values read at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the exercise detail screen with the four values as extras, while this
                // activity stays paused underneath.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Obtener referencia a los objetos SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija de la pausa en segundos
        duration = Integer.parseInt("55");

        // Obtener referencia al ProgressBar y establecer su ángulo de rotación
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A rotation of 180 degrees turns the bar around, so it fills and empties from the
        // opposite end.
        progressBar.setRotation(180);

        // Obtener referencia al TextView
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // The speech engine is set up once here. Every spoken message later in this activity goes
        // through initQueue on this same instance.
        ttsManager.init(this);


        // Establecer la duración del temporizador en milisegundos
        long millisInFuture = duration * 1000;

        // Crear una instancia de CountDownTimer personalizada
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The timer checks the flags on each tick and cancels itself. With a 100 ms
                // interval, a pause or cancel takes effect within about 100 ms. No tick after that
                // updates the screen or timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el TextView con los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 550, so the value runs from 100 down to 0.
                    // For example, 55000 ms gives 100 and 27500 ms gives 50, using integer
                    // division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time variable
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that is stopped by pause or cancel must not start the next exercise.
                // Only a run that finishes uninterrupted goes on to MainActivity9.
                if (isPaused || isCanceled) return;

                // Reproducir pitido si el switch correspondiente está activado
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" and "voz" preferences both default to true, so the whistle and
                    // the speech play unless the user has turned them off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Escuchar el nombre del ejercicio con TTS si el switch correspondiente está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                // Establecer la barra de progreso a 0%
                progressBar.setProgress(0);

                // Lanza la siguiente Rutina cuando finaliza
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity. Leaving the next exercise screen therefore does
                // not return to this pause.
                finishAffinity();
            }
        }.start(); //Start the countdown

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not needed. Setting isPaused stops the timer on its next tick while the user
                // decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView textContinuar = (ImageView) findViewById(R.id.continuar);
        textContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause. Without this guard, a second tap would start another
                // timer while the first one is still running.
                if (!isPaused) return;

                // Anunciar la reanudación con TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                // Reiniciar gifImageView
                gifImageView.startAnimation();

                // Reanudar el temporizador
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, in case it has not yet
                // cancelled itself on a tick, so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new timer using the saved remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el TextView con los segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divides by the full duration, not by the resumed length. The bar
                            // therefore continues from where it stopped instead of jumping back to
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-pause sequence as the first timer: an optional whistle and
                        // spoken name, an empty bar, then MainActivity9 with the task below
                        // cleared.
                        if (isPaused || isCanceled) return;

                        // Escuchar el nombre del ejercicio con TTS al finalizar el temporizador
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        // Establecer la barra de progreso a 0%
                        progressBar.setProgress(0);

                        //Lanza la siguiente Rutina cuando finaliza
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag only takes effect at the timer's next tick. timeRemaining keeps the
                // last value shown, ready for the continue button.
                isPaused = true;

                // Anunciar la pausa con TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView textLeft = (ImageView) findViewById(R.id.left);
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes sure that neither a pending tick nor onFinish
                // of the running timer can launch MainActivity9 after this navigation.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a natural finish, finish() closes only this activity, so the rest of the
                // back stack is kept.
                finish();
            }
        });

        ImageView textSkip = (ImageView) findViewById(R.id.right);
        textSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping stops the timer the same way as going back, then goes straight to the
                // exercise that would have followed the pause.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again, such as after the detail
        // screen. isPaused is unchanged, so a paused countdown stays stopped until the continue
        // button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adViewRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adViewRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // The following methods are used to handle the AdMob banner view lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls in case the banner view was not found.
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
        // Cancelling here stops the timer from firing onFinish after the activity is destroyed,
        // which would otherwise start MainActivity9 from a dead screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog for leaving the routine. Its constructor builds, wires and shows the
     * dialog, and no instance is kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            //setting layout
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so the back key or a tap outside dismisses it. In that
            // case the countdown stays paused, just as with the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set isCanceled to true to cancel the CountDownTimer
                    isCanceled = true;

                    // isCanceled is set first, so the timer stops at its next tick. The activity
                    // then closes and the routine's overview screen Clase6Nivel3Entreno5 is
                    // opened.
                    Activity activity = Pause_9.this;
                    dialog.dismiss();
                    activity.finish();
                    activity.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });
            // Only dismisses the dialog. Resuming the countdown still needs the screen's continue
            // button, because isPaused remains true.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
