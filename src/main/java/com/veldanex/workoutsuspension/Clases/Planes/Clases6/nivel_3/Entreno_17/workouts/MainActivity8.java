/*
 * Runs one timed exercise step. It shows the exercise animation from an asset file, counts down 40
 * seconds on a text view and a progress bar, and then opens the next rest screen. The fields
 * isPaused, isCanceled and timeRemaining link the countdown to the buttons. Pausing makes the next
 * tick cancel the timer and keep the time left, and continuing starts a new timer from that value.
 * Every way out (the arrows, the end of the timer, the exit dialog) sets isCanceled first so the
 * old timer does nothing more, and voice and whistle cues run only when their default preferences
 * allow.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.DialogInfoClases6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Built and initialised near the end of onCreate, before the first timer starts, so any
     * handler or finish step that speaks finds it ready.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Checked on every tick and in onFinish. Setting it true does not stop the timer at once; the
     * next tick sees it and cancels.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so a tick or onFinish still pending cannot start a second
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button uses it
     * as the start value of the new timer.
     */
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress value, so changing
     * it rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear cambio de Orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the animation and marks the step paused. The dialog is built and shown
                // by its own constructor, so the reference is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno17 dialogInfo = new DialogInfoClases6Nivel3Entreno17(MainActivity8.this);
            }
        });

        // These strings describe the current exercise. ejercicioNext names the following one and
        // is only spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z89);

        ejer11 = findViewById(R.id.ejer11);
        // Hides the exercise icons this step does not use.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Clases
        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed over as bytes. If the asset can't be
        // opened, the exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them for the detail screen
        // extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);
        //Tocar icono
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the step, so the timer stops on its next tick
                // while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, turned into milliseconds where the first timer is built.
        duration = Integer.parseInt("40");
        //Banner_abajo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Iniciar la rutina
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the step is paused, so a second tap while running cannot start a
                // parallel timer.
                if (!isPaused) return;
                //iniciar animación Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Establecer el tiempo restante anterior como el tiempo inicial
                long initialTime = timeRemaining;
                // Cancels any earlier timer object before replacing it, so only one counts down.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from the saved time. For example, pausing with 23,450 ms left starts a
                // new 23,450 ms countdown that ticks every 100 ms.
                timer = new CountDownTimer(initialTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0..100. With duration 40 the divisor is
                            // 400, so 40,000 ms gives 100 and 23,450 ms gives 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on ticks that run while active, so it holds the value
                            // from just before the pause.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the countdown when isPaused or isCanceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Handle the countdown finish event
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Verificar si la voz está habilitada en SharedPreferences
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pausar la rutina
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener animación Gif
                gifImageView.stopAnimation();
                // Verificar si la voz está habilitada en SharedPreferences
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag. The running timer stops itself on its next tick, and
                // timeRemaining already holds the time left.
                isPaused = true;;
            }
        });

        //Ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer cannot fire onCountdownFinish
                // and open Pause_9 after the user has chosen Pause_8.
                isPaused = true;
                isCanceled = true;
                // Verificar si la voz está habilitada en SharedPreferences
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(text+text2);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Turns off the switch animation. The finish() after it drops this step from the
                // back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same exit as the timer ending: the flags stop the old timer, and the user moves
                // to the same rest screen, Pause_9.
                isCanceled = true;
                // Verificar si la voz está habilitada en SharedPreferences
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text+text2);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Cerrar Activity y Clase
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Crear el diálogo de cancelar rutina
                DialogCerrarRutina dialogFragment = new DialogCerrarRutina(MainActivity8.this);
                //Detener animación Gif
                gifImageView.stopAnimation();
                // Pauses while the exit dialog is open. If the user picks continue, the step stays
                // paused until the continue button is tapped.
                isPaused = true;
            }
        });

        //Compartir App
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener animación Gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser. The step stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                //Sharing the link to the content
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other end as progress falls.
        progressBar.setRotation(180);

        // Found before the first timer starts at the end of onCreate, because onTick writes to it
        // and to progressBar.
        textView = findViewById(R.id.timer);

        // Init TTSManager class
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms. This first timer has the same tick and finish logic as the one
        // made when resuming.
        long initialTime = duration * 1000; // Convert duration to milliseconds
        timer = new CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 39,999 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the countdown when isPaused or isCanceled
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that happened just before the end stops the automatic move to
                // the rest screen.
                if (isPaused || isCanceled) return;
                // Handle the countdown finish event
                onCountdownFinish();
            }
        };
        timer.start();
    }

    //Reiniciar animación del Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation when the screen becomes visible again. The countdown is not
        // touched here.
        gifImageView.startAnimation();
    }

    //Detener animación del Gif
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back does not close the screen. It shows the exit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        //Al presionar el botón Atrás
        DialogCerrarRutina dialogFragment = new DialogCerrarRutina(this);
        //Detener animación Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the dialog entirely in its constructor; callers create an instance
     * and drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back closes the dialog and leaves the
            // step paused, just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the step canceled before leaving so no tick or finish from the paused
                    // timer can open a rest screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this task's activities sharing the same affinity, then opens the plan
                    // screen for this session as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only from onFinish when the step was neither paused nor canceled. It clears the bar,
     * gives the cues and moves on to Pause_9.
     */
    private void onCountdownFinish() {
        // Handle the countdown finish event
        progressBar.setProgress(0); // Reset progress bar
        // Verificar si el silbido está habilitado en SharedPreferences
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Verificar si la voz está habilitada en SharedPreferences
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text+text2);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Removes this step so Back from the rest screen does not return to a finished countdown.
        finish();
    }

    //Banner Inferior de AdMob
    private void setUpBottomBanner() {
        //Anuncio de prueba
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        // Both callbacks are empty; the listener adds no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    //Ciclo de vida del banner de AdMob
    @Override
    public void onResume() {
        super.onResume();
        // Checked for null because the banner field is set partway through onCreate.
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
        // Stops the countdown so a tick cannot update views or open a rest screen after the screen
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
