/*
 * Runs a 55-second rest countdown before an exercise, showing its title, an animated GIF loaded
 * from assets, an ad banner and buttons to pause, continue, skip, share or leave. A CountDownTimer
 * ticks every 100 ms, updating the seconds text, a progress bar and timeRemaining while isPaused
 * and isCanceled are both false, and cancelling itself otherwise. Every button and the back key
 * stop the countdown only by setting those flags, and continue replaces the timer with a new one
 * built from timeRemaining. When a countdown finishes unpaused, it plays the whistle and voice
 * according to preferences, then opens MainActivity7 and clears this task's earlier activities.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity{

    //Para anuncio
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name is the previous exercise's name, spoken only by the left button, while the
     * next four describe the current exercise and feed the title, GIF, voice and detail screen.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Controlador temporizador
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Seconds of rest, used both to build the timer length and as the divisor that scales
     * progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close icons and by the back key, read by both timer
     * callbacks, and cleared only by the continue icon.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the left and right buttons and the dialog's exit button; like isPaused it makes
     * the next tick cancel the timer and makes onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished from an active tick; continue starts its new timer from this value,
     * and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    //gif
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not recreate the activity, so
        // onCreate does not run again and start a fresh 55-second timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información de clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(Pause_7.this);
            }
        });

        //Datos del ejercicio actual y del anterior

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        //Configurar título del Ejercicio
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Configurar Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before display; if the asset cannot be opened, the
        // view simply has no animation and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Configurar imagen animación
        ImageView imageView = findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Configurar imagen asociada al vídeo de explicación del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copied into effectively final locals so the anonymous listener below can capture them
        // and send the detail screen the current exercise's data.
        String titulo0 = ejercicioName;
        String desc0 = ejercicioDesc;
        String gif0 = ejercicioGif;
        String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        //Para mostrar el anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Configurjua textviewPausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //Obteniendo referencia al control del temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 55 seconds; changing this value also rescales the progress formula, because both
        // timers divide by duration * 10.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so as progress falls toward 0
        // the bar empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Iniciar el texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Iniciando temporizador
        long cronometro = duration * 1000;
        countDownTimer = new CountDownTimer(cronometro, 100) {

            public void onTick(long millisUntilFinished) {
                // A flag set by a button takes effect at the next tick, up to 100 ms later, and the
                // timer then cancels itself.
                if (!isPaused && !isCanceled)
                {
                    // "millisUntilFinished" es el tiempo restante hasta finalizar
                    // este valor es global para compartirse con el continuar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Integer division truncates, so 54999 ms shows 54 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a pause set after the last tick but before finishing; nothing is played
                // and the screen stays, so continue can restart from the small timeRemaining.
                if (isPaused || isCanceled) return;
                //Configurar sonido de pito
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Configurar reproducción de voz
                if(sharedPref.getBoolean("voz", true)) {
                    String completedText = ejercicioName;
                    ttsManager.initQueue(completedText);
                }

                progressBar.setProgress(0);
                Intent intent= new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity7 does not return to earlier rest or exercise screens.
                finishAffinity();
            }

        }.start();


        //Configurar icono
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadroDialogoCerrarEntrenamiento;
                cuadroDialogoCerrarEntrenamiento = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Al pulsar botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Icono para continuar el cronómetro
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any action that set isPaused, such as the pause, info, share or close icons or
                // the back key, makes this button able to resume.
                if (!isPaused) return;
                //Configurar reproducción de voz
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Continuar el temporizador con el tiempo restante
                isPaused = false;
                // Clears isCanceled as well, otherwise the new timer's first tick would see it and
                // cancel at once.
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer normally cancelled itself at a paused tick, but if no tick
                    // arrived since the pause it could still be running, so it is stopped here.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            // Same scaling as the first timer: resuming with 30400 ms shows 30 and
                            // sets progress to 30400 / 550 = 55.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Repeats the first timer's finish path, so a later change to the
                        // end-of-rest behaviour must be made in both onFinish methods.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Configurar reproducción de voz
                        if(sharedPref.getBoolean("voz", true)) {
                            String completedText = ejercicioName;
                            ttsManager.initQueue(completedText);
                        }
                        progressBar.setProgress(0);
                        Intent intent= new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Icono para pausar el cronómetro
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Configurar reproducción de voz
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        //Botón para volver al ejercicio anterior
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself at its next tick, even
                // though this activity is finishing.
                isPaused = true;
                isCanceled = true;
                //Configurar reproducción de voz
                if(sharedPref.getBoolean("voz", true)) {
                    String completedText = ejercicio0Name;
                    ttsManager.initQueue(completedText);
                }

                // Goes back to the previous exercise screen, and plain finish() removes only this
                // activity from the task.
                Intent intentCuenta = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intentCuenta);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón para pasar al ejercicio siguiente
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Configurar reproducción de voz
                if(sharedPref.getBoolean("voz", true)) {
                    String completedText = ejercicioName;
                    ttsManager.initQueue(completedText);
                }

                // Skips the rest of the countdown and opens the same screen the timer would open,
                // but without the whistle and without finishAffinity.
                Intent intentCuenta = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intentCuenta);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Restarts the GIF each time the activity becomes visible again, after onStop stopped it;
        // the countdown itself is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Stopping the animation while hidden does not pause the countdown, which keeps running
        // unless a flag was set.
        gifImageView.stopAnimation();
    }

    //al pulsar botón físico volver
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not close the activity; it
        // opens the exit dialog and pauses the countdown.
        DialogCerrarRutina cuadroDialogoCerrarEntrenamiento;
        cuadroDialogoCerrarEntrenamiento = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests an ad for the banner found in onCreate, so it must run after mBottomBanner is
     * assigned.
     */
    private void setUpBottomBanner() {

        //Cargar anuncio con el dispositivo de prueba registrado
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events change nothing on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so the ad view can resume its own work.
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
        // Cancelling here keeps the timer from calling onTick or onFinish on an activity that has
        // already been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    /** Personalización del cuadro de dialogo para cerrar la rutina */
    private class DialogCerrarRutina{
        /**
         * The dialog is built and shown by this constructor, so callers only create an instance
         * and never keep a reference to it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside it dismisses it like the
            // close and continue buttons; the countdown stays paused until the continue icon is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //acciones de botones del cuadrdo de diálogo para cerrar antes de tiempo la rutina.
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //cerrar cuadro de diálogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //salir de rutina y volver a la clase.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes the timer stop at its next tick, and onDestroy cancels it
                    // again once this activity is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent clase6nivel3Entreno12 = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(clase6nivel3Entreno12);
                }
            });
            //cerrar cuadro de diálogo y continuar con la rutina
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the rest countdown resumes only through the
                    // continue icon, because isPaused is still true.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
