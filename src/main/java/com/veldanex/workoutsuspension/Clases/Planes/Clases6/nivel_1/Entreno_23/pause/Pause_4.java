/*
 * Shows a 40-second countdown before one exercise of the workout, then opens the next workout
 * screen, MainActivity4. onCreate fills the layout with the exercise title, a GIF read from assets
 * and a link to a detail screen, then starts a timer whose ticks update a seconds counter and a
 * progress bar. The pause, info, share, close and back actions each stop the GIF and set isPaused.
 * The running timer sees that flag on its next tick and cancels itself, so timeRemaining keeps the
 * last tick's value. Continue then builds a fresh timer from timeRemaining, and the left and right
 * arrows leave the screen at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14,  ejer15;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is set to 40 in onCreate and is also the divisor that turns
     * the remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /*Ejercicios*/
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Queues the spoken cues: the exercise name, "pause" and "continue". It is created and
     * initialised in onCreate before the timer starts, so onFinish can always use it.
     */
    private TTSManager ttsManager = null;
    // variables para pausar o continuar el timer
    private boolean isPaused = false;
    /**
     * Holds the current countdown. Each continue replaces it with a new timer, so onDestroy
     * cancels whichever timer was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, exit dialog). Like isPaused, it makes the timer
     * cancel on its next tick and makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It starts at 0, only onTick
     * writes it, and continue restarts the countdown from it.
     */
    private long timeRemaining = 0;
    /*Ads*/
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* Iniciar Dialog info */
        final ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown and the GIF first. The dialog object is
        // built and the reference is not kept.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno23 cdd = new DialogInfoClases6Nivel1Entreno23(Pause_4.this);

            }
        });
        /*Obtener datos clase desde Classe*/
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif= "z38.gif";
        ejercicioVideo= "8XToAM3I8YE";
        /*ocultas imagenes de ejercicio*/
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtenga el ImageView
        gifImageView = findViewById(R.id.gifImageView);


        // The whole GIF asset is read into memory and handed to the view as bytes. An IOException
        // is swallowed, so a missing or unreadable asset leaves the view empty while the countdown
        // still runs.
        try {
            //obtén el flujo de bytes del gif
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //establecer bytes en gifImageView
            gifImageView.setBytes(bytes);

            //inicia la animación
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /*iconos*/
        ImageView ejer4 = findViewById(R.id.ejer4);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        /*Obtener datos clase desde este layout*/
        /* Ver detalle del ejercicio*/
        final String tituloDetalle = ejercicioName;
        final String descDetalle = ejercicioDesc;
        /*ejercicio gif animado*/
        final String gif = ejercicioGif;
        /*video demostrativo*/
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF but
        // not the timer, so counting waits for continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", tituloDetalle);
                intent.putExtra("desc", descDetalle);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*Banner ad*/

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a constant string, so it is always 40 seconds here.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // establecer la rotación del ProgressBar en 180 grados
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // iniciar el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        /*contador de descanso*/
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. Pausing never cancels this timer directly; the flags are read on
        // each tick instead.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // The first tick after a pause or leave cancels the timer and skips the update.
                // timeRemaining therefore keeps the value from the previous tick, which is at most
                // about 100 ms old.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, truncated: 39999 ms shows 39 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // obtener el valor de progreso dividiendo el tiempo restante entre la duración total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // guardar el tiempo restante para resumir después de la pausa
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The guard is repeated here, so a pause or leave that happens after the last tick
                // still stops the jump to the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so a fresh install gets both the whistle and
                // the voice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                // reiniciar la barra de progreso
                progressBar.setProgress(0);
                // lanzar la nueva actividad
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task,
                // leaving MainActivity4 on its own.
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = findViewById(R.id.buttonClose);
        // The exit dialog is built and the countdown paused. Only the dialog's exit button leaves;
        // the other two leave the countdown paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton de acompartir
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and coming back from the chooser does not resume
                // it.
                share();
            }
        });
        // botón para reanudar el contador
        final ImageView resume = findViewById(R.id.continuar);
        // The early return when not paused means no second timer is built while one is still
        // counting.
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                String Sigue;
                if (sharedPref.getBoolean("voz", true)) {
                    Sigue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Sigue);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // isPaused was just cleared, so an old timer that has not yet ticked since the
                // pause would carry on. Cancelling it keeps only the new timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // reanudar el contador desde donde se pausó
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // obtener el valor de progreso dividiendo el tiempo restante entre la duración total
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // guardar el tiempo restante para resumir después de la pausa
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }

                        // reiniciar la barra de progreso
                        progressBar.setProgress(0);
                        // lanzar la nueva actividad
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause only stops the GIF and sets the flag; the timer halts itself on its next tick.
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /*Detener gif*/
                gifImageView.stopAnimation();
                isPaused = true;
                // anunciar la pausa por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


            }
        });
        // Goes back to MainActivity3 and speaks ejercicio0Name. finish() closes only this screen,
        // unlike the finishAffinity used when the countdown ends.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the left button, the timer is cancelled before going on, which keeps
                // onFinish from starting MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                // Goes to MainActivity4 straight away without waiting for the countdown.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, including right after onCreate. It restarts
        // only the GIF; the countdown stays as the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly. It pauses the countdown
        // and asks through the exit dialog.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Banner inferior*/
    private void setUpBottomBanner() {

        // The request is built once, registered with DEVICE_ID as a test device, and loaded
        // straight away.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        adLiseners();
    }

    /*Listeners*/
    private void adLiseners() {

        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Dialogo para cuando desees cerrar el entrenamiento
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only write new
         * DialogCerrarRutina(...) and drop the reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog like the close icon does; either way the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so the stopped timer can never navigate, closes this screen and
            // opens Clase6Nivel1Entreno23.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                }
            });
            // Continue only dismisses the dialog; counting resumes only when the screen's continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Comportamiento del boton compartir
    private void share() {

        // Sends a fixed plain-text link through the system chooser, so the user picks the app to
        // share with.
        Intent sendIntent = new Intent();
        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause events, guarded against a null
        // view.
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
        // Cancels the latest timer so a countdown left running cannot call startActivity after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
