/*
 * Runs a ten-second rest countdown before the next exercise of a workout, showing that exercise's
 * animated GIF, title and a shrinking progress bar. When the countdown ends, it plays a whistle
 * and speaks the exercise name if those preferences are on, then opens the exercise screen and
 * clears the task. The isPaused and isCanceled flags are shared by every timer instance and button
 * handler. Pausing only sets a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a new timer from timeRemaining, the value stored by the last processed tick.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Countdown length in seconds; it also scales the progress bar value in both onTick methods.
     */
    private int duration; // duración tabata
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick; true makes the running timer cancel itself and makes onFinish do
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the previous, next and exit actions so that a timer can neither continue nor navigate
     * once the screen is being left; only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Name of the preceding exercise; it is spoken only when the previous button is pressed.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Abrir Dialog a info - "Información Clases 5 Nivel 1 Entreno 3"
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown within one tick
                // interval (100 ms) while the info dialog is open; it restarts only through the
                // resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(Pause_7.this);
            }
        });

        // Guardar siguiente ejercicio para continuar
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Set title
        final TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        //Mostrar gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes; //contenido del gif
        try {
            // Reads the whole asset into memory for the GIF view. If the asset can't be read, the
            // exception is swallowed and the screen runs without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Imagen 7
        ImageView im = findViewById(R.id.ejer7);
        im.setImageResource(R.drawable.ic_ejercicios);
        im.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        // Imagen de portada
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Mostrar pantalla detalle ejercicio - "información"
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Final copies let the anonymous listener capture these values; the click parameter is
        // named v2 so it doesn't shadow v.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Anuncio inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Task -  txt pantalla interrmedia
        // Start timer and display
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length comes from a fixed string, so the countdown always starts at 10 seconds.
        String getDurationTabata = "10";
        duration = Integer.parseInt(getDurationTabata);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it visually empties in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //texttospeech
        this.ttsManager = new TTSManager();
        // Speech requests below go through this manager, queued with initQueue.
        ttsManager.init(this);

        // Total length in milliseconds: 10 × 1000 = 10000, ticking every 100 ms.
        int progressMax = duration * 1000;
        countDownTimer = new CountDownTimer(progressMax, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the next tick sees the flag and stops
                // the timer here.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left, for example 7300 ms displays "7".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns the remaining time into hundredths of the
                    // total: with 10 s the divisor is 100, so 10000 ms gives 100 and 7300 ms gives
                    // 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against navigating after a pause or a previous/next/exit action that
                // happened too close to the end for a tick to cancel the timer.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true when they have never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_text_to_speech = ejercicioName;
                    ttsManager.initQueue(temp_text_to_speech);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this screen and the activities below it in the task, so
                // the exercise screen becomes the only one left.
                finishAffinity();
            }
        }.start();

        //Cerrar actividad
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        //Abrir dialog de cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // reference is otherwise unused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                // Detener el GIF cuando se abre el diálogo
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way the pause button does, but without the
                // spoken pause announcement.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Pantallas interrmedias
        //Botón - reanudar
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring presses when not paused keeps a second timer from being started
                // alongside the running one.
                if (!isPaused) return;
                //texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_text_to_speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp_text_to_speech);
                }

                // Reanudar temporizador desde el último tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer starts, because that timer's ticks overwrite
                // timeRemaining.
                final long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be running until its next tick, so it is cancelled
                    // explicitly before being replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Solo procesar si no está en pausa y no ha sido cancelado
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Same scaling as the first timer: duration × 10 is based on the full
                            // ten seconds, not the resumed remainder, so the bar continues from
                            // where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está en pausa o cancelado, cancelar el timer
                            cancel();
                        }
                    }

                    // Same finishing sequence as the first timer: whistle, spoken exercise name,
                    // empty bar, then the exercise screen with the task cleared.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Cuando reanuda finaliza pantalla interrmedia
                        //texttospeech
                        if (sharedPref.getBoolean("voz", true)) {
                            String temp_text_to_speech = ejercicioName;
                            ttsManager.initQueue(temp_text_to_speech);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón - pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the countdown stops on the timer's next tick, and speech
                // then announces the pause if voice is enabled.
                isPaused = true;

                //Anuncio de pausa
                //texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_text_to_speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp_text_to_speech);
                }
            }
        });


        //Botón - anterior
        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;

                //texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_text_to_speech = ejercicio0Name;
                    ttsManager.initQueue(temp_text_to_speech);
                }

                // Returns to the previous exercise screen with no transition animation; finish
                // removes only this screen, unlike the task-clearing finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón - siguiente
        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                isPaused = true;
                // As with the previous button, both flags stop this screen's timer before the next
                // exercise opens early.
                isCanceled = true;

                //texttospeech
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_text_to_speech = ejercicioName;
                    ttsManager.initQueue(temp_text_to_speech);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, for example after coming
        // back from the detail screen; the countdown is unaffected until resume is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Abrir dialog de cerrar rutina
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        // Detener el GIF cuando se abre el diálogo
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing the banner triggers no behaviour
        // here.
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
        // The banner is paused and resumed with the activity lifecycle; the null checks cover the
        // case where onCreate did not reach the banner lookup.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still pending so that its onFinish can't start the exercise screen
        // after this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    //Alert Dialog Pre-Settings
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows a full-screen confirmation dialog with a transparent background.
         * It uses the outer activity's flags and navigation, so it can only be created from an
         * instance of the outer activity.
         */
        private DialogCerrarRutina(final Context context) {
            // Crear el dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: tapping outside or pressing back dismisses the dialog, leaving the
            // countdown paused as the caller set it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Referencias de los elementos
            ImageView btn_Cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button btn_Salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button btn_Continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            //Listeners
            //Botón - Cerrar
            btn_Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until the resume button is pressed.
                    dialog.dismiss();
                }
            });
            //Btón - Salir
            btn_Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asegurarse de que el temporizador se cancele completamente
                    isCanceled = true;

                    dialog.dismiss();
                    // After this screen finishes, the workout's overview screen is opened.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class);
                    startActivity(intent);
                }
            });
            //Botón - Continuar
            btn_Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
