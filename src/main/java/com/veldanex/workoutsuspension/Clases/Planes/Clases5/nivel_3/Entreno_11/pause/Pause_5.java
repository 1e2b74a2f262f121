/*
 * Runs a 35-second rest countdown before the next exercise, showing that exercise's name and
 * looping gif, a seconds counter and a progress bar that drains as time runs out. When the
 * countdown ends without interruption it optionally whistles and speaks the exercise name, then
 * opens MainActivity5 and calls finishAffinity. The flags isPaused and isCanceled are shared
 * between the click listeners and the timer callbacks: a control sets a flag, the next tick sees
 * it and cancels the timer, and Continue later builds a new timer from timeRemaining. The left and
 * right arrows leave at once for MainActivity4 or MainActivity5, while the close button and Back
 * open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One rest step of the workout; every field below is per instance and is read by both the
 * anonymous listeners and the timer callbacks.
 */
public class Pause_5 extends AppCompatActivity {
    /*Admob*/
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Spoken when the left arrow goes back to the previous step.
     */
    String ejercicio0Name;
    /**
     * Used as the screen title, spoken when moving forward, and sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner; // Banner variable

    /*Temporizador*/
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds; it also scales the progress value in both timers.
     */
    private int duration;//segundos de la pausa
    private TTSManager ttsManager = null;
    /**
     * Set by info, detail, share, close, pause, Back and the arrows; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button so that onFinish never navigates after the
     * user has already left; Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; starts at 0 and is the starting
     * point Continue uses.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With orientation locked, rotating the device does not recreate the activity, which would
        // rerun onCreate and start a fresh 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*FUNCION BOTON INFO*/
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses; the timer halts on its next tick and stays halted until
        // Continue is pressed.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39); /*Nombre de la Pausa*/
        ejercicioName = getResources().getString(R.string.z43); /*Nombre del Ejercicio*/
        ejercicioDesc = getResources().getString(R.string.Desc_z43); /*Descripción del Ejercicio*/
        // Asset name opened below and also passed to the detail screen.
        ejercicioGif = "z43.gif"; /*Imagen gif*/
        ejercicioVideo = "4h8Kr1iYGqs"; /*Nombre del Video*/



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*Añadir Gif en la imagen*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, no bytes are set and no
        // animation is started.
        try {
            InputStream inputStream1 = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream1);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        /*Marcar el ejercicio actual en rojo*/
        ImageView imagenEjercicios = (ImageView) findViewById(R.id.ejer5);
        imagenEjercicios.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape but replaces its colour, marking the fifth exercise slot
        // red.
        imagenEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*Imagen de la clase*/
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Muestra la imagen.
        imageView.setImageResource(R.drawable.clases_05);

        /*FUNCION BOTON INFO*/
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout infoDetails = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so on return the user must press
        // Continue to resume it.
        infoDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        /*Admob*/

        // Find the Ad Container
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, because it loads the ad into that view.
        setUpBottomBanner();

        /*Textos*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*Temporizador*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; this value drives both the timer length and the progress scale.
        duration = Integer.parseInt("35"); //35

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it fills and drains from the opposite
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        /*Voz*/
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons hand text to
        // ttsManager.initQueue.
        ttsManager.init(this);

        // Iniciar la cuenta atrás.
        long millisInFuture = this.duration * 1000; // segundos en milisegundos
        long countDownInterval = 100; // 0,1 segundos en milisegundos

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; this check on the next tick cancels it
                // and leaves timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    // Actualizar TextView con el tiempo restante.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time onto 0 to 100: 35000 / (35 * 10) = 100 and 17500 / 350 =
                    // 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancela el temporizador si se ha pausado o cancelado
                }
            }


            @Override
            public void onFinish() {
                // A timer that was paused or cancelled must not whistle, speak or open the next
                // screen.
                if (isPaused || isCanceled) return;
                // Whistle and voice both default to on when the preference has never been saved.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Vaciar la barra de progreso.
                progressBar.setProgress(0);

                    /*Pasar a la siguiente actividad*/
                    Intent i = new Intent(Pause_5.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity5.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, so the next exercise does not sit on top of old screens.
                    finishAffinity();
            }
        }.start();

        // Botón X
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing the dialog without leaving does not
                // resume the countdown.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir icon
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sharing pauses the countdown as well, so it has to be resumed with Continue
                // after returning.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*TEMPORIZADOR*/

        // Botón Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after something has set isPaused.
                if (!isPaused) return;
                // Realizar acciones cuando se hace clic en el botón Continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voice preference is on, which defaults to true.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingTime = timeRemaining; // Obtener el tiempo restante desde donde el temporizador se pausó.

                // Cancel the old timer before the field is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reiniciar el temporizador desde donde se pausó.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar TextView con el tiempo restante.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the same duration-based scale as the first timer, so at 20400
                            // ms the bar shows 20400 / 350 = 58 instead of restarting from full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante para el botón de detenerse
                        } else {
                            cancel(); // Cancela el temporizador si se ha pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Vaciar la barra de progreso.
                        progressBar.setProgress(0);
                        // Cambiar a la siguiente actividad y finalizar la actual
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }

        });

        // Pause icon
        ImageView boton1 = (ImageView) findViewById(R.id.pausa);
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Realizar acciones cuando se hace clic en el botón Pausar
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Voz.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Left icon
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Realizar acciones cuando se hace clic el botón Izquierdo
                isPaused = true;
                // Cancelling as well as pausing means this activity's timer can no longer navigate
                // once the user has left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Cambiar a la actividad anterior y finalizar la actual
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only finish() is used here, unlike the timer's finishAffinity.
                finish();
            }
        });

        // Right icon
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Realizar acciones cuando se hace clic el botón Derecho
                isPaused = true;
                isCanceled = true;
                // Cambiar a la siguiente actividad y finalizar la actual
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and whenever the activity becomes visible again, restarting the gif.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while hidden; the countdown is governed only by the flags and by
        // onDestroy.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour, so Back never closes the activity directly; it
        // pauses and asks through the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; it keeps no state of its own
     * and changes the activity's isCanceled through the outer instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            //creamos un fondo transparente
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            //establecemos el fondo transparente en el cuadro de diálogo
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            // The content view must be set before the dialog's findViewById calls, or they would
            // find no buttons.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar Dialogo.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps a pending onFinish from opening the next
                    // exercise after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the workout and opens Clase5Nivel3Entreno11 using the application
                    // context.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                }
            });

            // Botón Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading the banner.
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
        // The banner is paused and resumed along with the activity.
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
        // Cancelling here means no callback can update views or start an activity after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
