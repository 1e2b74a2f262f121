/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title, image and
 * looping GIF, counts down a fixed duration on a text label and a progress bar, then moves on to
 * Pause_7. The countdown and every button share the isPaused and isCanceled flags: each tick
 * checks them and cancels its own timer once either is set, and timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. Navigation buttons, the
 * back key and the close dialog all set those flags before leaving or pausing, so a late timer
 * callback cannot also advance the screen. Spoken prompts go through TTSManager and a whistle
 * plays at the end, each only when its preference flag is on, while a bottom banner ad follows the
 * activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all of its state in fields because the anonymous listeners and timers created in onCreate
 * read and write them after onCreate returns.
 */
public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in seconds, set once in onCreate; the tick handlers also use it to scale
     * milliseconds to a 0–100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by pause and by every button that leaves or covers the exercise; while true, the next
     * tick cancels the running timer and onFinish does nothing. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (previous, next, or exit in the close dialog); it
     * blocks ticks and onFinish just like isPaused, and continue clears it along with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the tick that sees a flag
     * cancels without updating it, so continue restarts from the last value shown, at most one
     * tick interval old.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken whenever the screen moves
     * forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forzar orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón para cuadro de dialogo de información
        ImageView infoExClases = findViewById(R.id.buttonInfoClases);
        infoExClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the dialog leaves the exercise paused; the timer stops on its next tick
                // and resumes only via continue.
                new DialogInfoClases6Nivel1Entreno6(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11); //nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z11); //descripción del ejercicio
        ejercicioGif = "z11.gif"; //gif del ejercicio
        ejercicioVideo = "FgA3zq0ygXE"; //video del ejercicio
        ejercicioNext = getResources().getString(R.string.z15); //nombre del siguiente ejercicio (según la rutina)

        // Establecer imagen
        ImageView imageEntrenoExClases=findViewById(R.id.image);
        imageEntrenoExClases.setImageResource(R.drawable.clases_06); //imagen del ejercicio
        // Establecer título
        TextView textEntrenoExClases=findViewById(R.id.titulo);
        textEntrenoExClases.setText(ejercicioName);
        // Cargar gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen still works.
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can pass them as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Establecer los iconos de equipamiento que serán necesarios
        ImageView equipamiento1Clases=findViewById(R.id.ejer6);
        equipamiento1Clases.setImageResource(R.drawable.ic_tool_8);

        // Si presiono en la zona de información abro el detalle del ejercicio
        LinearLayout infoClases = findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id as
                // string extras under these keys.
                Intent detailIntentClases = new Intent(MainActivity6.this, DetailActivityClases.class);
                detailIntentClases.putExtra("titulo", titulo);
                detailIntentClases.putExtra("desc", desc);
                detailIntentClases.putExtra("gif", gif);
                detailIntentClases.putExtra("video", video);
                startActivity(detailIntentClases);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo de cada ejercicio (segundos)
        duration = Integer.parseInt("35");

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón continuar ejercicio / play
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();

                //indicadores de estado
                isPaused = false;
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it at once.
                isCanceled = false;

                // Reanudar el temporizador desde el tiempo restante almacenado
                long millisInFuture = timeRemaining;
                // Cancels the old timer object in case it has not yet seen the pause flag and
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the remaining time onto 0–100 with
                            // integer division: with 35 s, 35000 ms gives 100, 17500 ms gives 50,
                            // and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar timeRemaining con el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that lands right at the end keeps the screen from
                        // advancing.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //avisar por tts
                if (sharedPref.getBoolean("voz", true)) {
                    String strWeiter = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume prompt only when the voz preference is on, which counts as
                    // on when the key was never saved.
                    ttsManager.initQueue(strWeiter);
                }
            }
        });

        // Botón pausa
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and raises the flag; the running timer cancels itself on its
                // next tick, keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();

                //avisar por tts
                if (sharedPref.getBoolean("voz", true)) {
                    String strPause = getResources().getString(R.string.pausa);
                    strPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strPause);
                }

                //indicador de pausa
                isPaused = true;
            }
        });

        // Botón ejercicio anterior
        ImageView iv2SAtras = findViewById(R.id.left);
        iv2SAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //indicadores de estado
                isPaused = true;
                // Setting both flags before finishing makes any tick or onFinish still arriving on
                // this timer do nothing instead of also starting Pause_7.
                isCanceled = true;

                //avisar por tts
                if (sharedPref.getBoolean("voz", true)) {
                    String strPause = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(strPause);
                }
                // Goes to Pause_6 with no transition animation and removes this screen from the
                // back stack.
                Intent myIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón ejercicio siguiente
        ImageView iv2SAdelante = findViewById(R.id.right);
        iv2SAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //indicadores de estado
                isPaused = true;
                isCanceled = true;

                //avisar por tts
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise name, the same prompt onCountdownFinish uses.
                    String strPause = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(strPause);
                }
                // Skipping ahead lands on the same Pause_7 screen the countdown reaches on its
                // own.
                Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón cerrar ejercicio, si presiono salir vuelvo al menú de las clases
        ImageView closeEntreClases = findViewById(R.id.buttonClose);
        closeEntreClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogo cerrar ejercicio
                new DialogCerrarRutina(MainActivity6.this);

                // Like the back key, this shows the exit confirmation and pauses; dismissing the
                // dialog without leaving keeps the exercise paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise first, so returning from the chooser leaves it
                // paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180° makes the bar run from the opposite side as progress falls from 100 to 0.
        progressBar.setRotation(180f);

        // Texto del temporizador
        textView = findViewById(R.id.timer);

        //inicializar tts
        ttsManager = new TTSManager();
        // The manager is created after the listeners that use it, which works because those
        // listeners only run on clicks after onCreate has finished.
        ttsManager.init(this);

        // Inicializar el temporizador
        long millisInFuture = duration * 1000; //milisegundos que durará la duración del ejercicio
        // Initial timer for the full duration; its handlers mirror the ones built by continue, so
        // a change to one must be made in both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {    // intervalos de 100 ms.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar timeRemaining con el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even while isPaused is
        // set; the timer is not touched here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // listener en atrás del dispositivo
    @Override
    public void onBackPressed() {
        // dialogo cerrar ejercicio
        new DialogCerrarRutina(MainActivity6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set; resets the bar, whistles if
     * pito is on (default true), announces the next exercise and replaces this screen with
     * Pause_7.
     */
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);

        // Reproducir sonido si está habilitado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //avisar por tts
        if (sharedPref.getBoolean("voz", true)) {
            String strStart = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(strStart);
        }

        //Avanzar a la siguiente actividad
        Intent mIntent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(mIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device and loads it into the
        // banner found in onCreate; both listener callbacks are empty.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // Forwards resume and pause to the banner so it follows the activity's lifecycle.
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
        // Stops the current timer object; earlier timers replaced by continue were already
        // cancelled there.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // cuadro de dialogo cerrar rutina
    private class DialogCerrarRutina {
        @SuppressWarnings("deprecation")
        private DialogCerrarRutina(Context context) {
            // The dialog is built and shown inside the constructor, so creating the object is all
            // a caller does; the instance itself is never kept.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also closes it without leaving the exercise.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeWindow = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            closeWindow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //indicadores de estado
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // Clase6Nivel1Entreno6 starts, so back from there does not return into the
                    // workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

}
