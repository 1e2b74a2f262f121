/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title and a GIF loaded from
 * assets, counts down 40 seconds on a reversed progress bar and timer text, then opens the next
 * pause screen. All button handlers and the timer callbacks share two flags, isPaused and
 * isCanceled. A handler sets them, and the next timer tick sees them and cancels the timer.
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * that point. The previous and next buttons, and the end of the countdown, each open a pause
 * activity and finish this one, with a spoken announcement when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise. The running timer stops itself
     * on its next tick once this is true, at most about 100 ms later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen for good. Together with isPaused, it keeps a pending
     * onFinish from also opening Pause_15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue handler reads it to rebuild the
     * timer.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState        );


        // Portrait is locked, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Info Clases
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise. Nothing here resumes it; the user
                // has to press the continue icon.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(MainActivity14.this);
            }
        });


        //INFO LAYOUT
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. An IOException is swallowed, which leaves
            // the GIF view without an animation while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //TOOL

        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);


        //INFO
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is in seconds. With 40, the timers below run 40000 ms, and the
        // progress divisor duration * 10 is 400.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //Bottom Banner
        setUpBottomBanner();


        //Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing only works from a paused state, so repeated taps while running don't
                // stack extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never tick
                    // into the same views.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time. For example, pausing at
                // 23400 ms left restarts at 23400, and the text shows 23.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This maps the remaining milliseconds onto 0–100. For example, 20000
                            // / (40 * 10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true when unset, so speech is on unless the
                // user turned it off.
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly. The next onTick sees isPaused and
                // cancels it, keeping timeRemaining at its last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        //Anterior
        final ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cannot fire
                // onCountdownFinish and start a second activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The pause phrase is followed by the current exercise's name, because
                    // Pause_14 leads back to this exercise.
                    ttsManager.initQueue(sn_pause+ejer);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the step change looks
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    // The next exercise's name is announced, matching Pause_15, which leads on to
                    // it.
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(sn_pause+ejer);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor. The exercise is paused
                // while it is open, and closing it without exiting leaves it paused.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned upside down, so it visibly drains as the progress value falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView= findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are registered. The listeners read
        // the field only when clicked, by which time onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timeInSeconds = duration; // Tiempo en segundos
        // The product 40 * 1000 is computed as an int and then widened, so it is 40000 ms.
        long timeInMillis = timeInSeconds * 1000; // Convertir a milisegundos

        // Ticks every 100 ms. Each unpaused tick updates the text in whole seconds, the bar and
        // timeRemaining.
        countDownTimer = new CountDownTimer(timeInMillis, 100) { // Intervalos de 100 ms
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Ajustar la duración para progressBar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel(); // Detener el temporizador
                }
            }
            public void onFinish() {
                // A paused or canceled run never advances to the pause screen, even if the timer
                // still reaches its end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start(); // Inicio del temporizador

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted whenever the activity becomes visible again, for example on
        // returning from DetailActivityClases.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, the same as the close
        // button.
        new MainActivity14.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //PROGRESSBAR
    private void onCountdownFinish() {
        // The bar is forced to empty, because the last tick may have left a small positive value.
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on, which is the default.
        if (sharedPref.getBoolean("pito",true)) { // Si El Pito Está Encendido
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String sn_pause = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(sn_pause+ejer);
        }
        // A normal finish goes to the same Pause_15 screen as the next button.
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() // Bottom Banner
    {
        // The banner request registers DEVICE_ID as a test device before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad loading and closing have no effect on the
        // exercise.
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
        // The timer is cancelled, so no tick touches views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * This is an inner class, so its buttons can set isCanceled and call this activity's
     * finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back. Like the close and continue buttons,
            // that leaves the exercise paused.
            dialog.setCancelable(true); //Botón Hacia Atrás

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the countdown cannot open a pause screen while
                    // the task is being cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and the ones below it in the task. The
                    // activity started next then becomes the only screen of the routine left open.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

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
