/*
 * Drives a second 40-second exercise screen on the same layout. The GIF asset plays while a
 * CountDownTimer ticking every 100 ms updates a seconds label and a rotated progress bar. On
 * finish, an optional whistle and voice cue play and Pause_6 replaces the screen. The controls
 * never cancel the timer themselves: they set isPaused or isCanceled, the next tick sees the flag
 * and cancels, and onFinish ignores a stopped run. Continue is the only way back to running; it
 * builds a new timer from the last recorded timeRemaining. The left arrow goes to Pause_5 and the
 * right arrow to Pause_6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of exercise, fixed to 40 in onCreate. Every tick divides by duration * 10, so it
     * must be set before the timer starts.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Raised by pause, info, share, close, back and both arrows, and cleared only by the continue
     * button. While it is set, ticks cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left (arrows or exit from the close dialog), so a
     * still-running timer can never call onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It is 0 until the first tick and is the
     * starting value for the timer that continue creates.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the class info pauses the countdown. It resumes only through the
                // continue button, not when the dialog closes.
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity5.this);
            }
        });

        // ACTUALIZA DATOS
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);

        // ACTUALIZA IMG CABECERA CLASE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        //TITULO
        TextView labelTitulo = findViewById(R.id.titulo);
        labelTitulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the IOException is swallowed. The view shows
            // no GIF and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // INFO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // CAMBIA IMG EJERCICIOS A HERRAMIENTA
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        //info
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise to the detail screen under the keys titulo, desc, gif and
                // video. This screen remains paused underneath.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // config
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //add tiempo de duracion
        duration = Integer.parseInt("40");

        //Banners AdBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown runs, so presses cannot stack timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field of the same name. That is why the new timer's tick
                // writes back through MainActivity5.this.timeRemaining, since a bare name there
                // would refer to this local.
                long timeRemaining = MainActivity5.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new timer for the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing or leaving only sets flags, and the timer cancels itself on its
                        // next tick, at most 100 ms later. Continue cancels it before a new one
                        // starts.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds by truncating division, so 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 40: the divisor is 400, so 40000 ms gives 100,
                            // 10000 ms gives 25, and under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity5.this.timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)){
                    String ttsQueue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsQueue);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pause leaves isCanceled false, so continue resumes from timeRemaining. It only
                // announces when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsQueue);
                }
                // timer pause
                isPaused = true;
            }
        });

        // ejecutar pausa
        ImageView leftArrow = findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(ttsQueue + name);

                }
                // Going back leads to Pause_5, while going forward and a natural finish both lead
                // to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ejecutar proximo
        ImageView rightArrow = findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags makes a timer that ticks again cancel itself, so the natural
                // finish cannot start Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(ttsQueue + next);

                }

                // No transition animation, and finish() drops this screen so the pause screen does
                // not return to a halted countdown.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Its X and continue buttons only
                // dismiss it, so the countdown stays paused until this screen's continue button.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; after the chooser returns, the user must press
                // continue.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // contador
        progressBar = findViewById(R.id.progressBar);
        // Invertir la rotación de ProgressBar
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // int multiplication widened to long; 40 * 1000 = 40000.
        long millisInFuture = duration * 1000;
        long interval = 100;

        // The first countdown runs from the full duration and is assigned before start(), so the
        // field already refers to it when any button runs.
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, without checking isPaused. The
        // animation can therefore run while the countdown is stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Al finalizar el contador
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);

        // Reproducir sonido de fin
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir voz
        if (sharedPref.getBoolean("voz", true)) {
            String ttsQueue = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(ttsQueue + next);
        }

        // Pasar a la siguiente actividad (pausa)
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests a banner with DEVICE_ID registered as a test device. The listener callbacks are
        // empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner follows the activity's resume and pause. The null checks cover a missing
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
        // Cancelling here stops any further ticks or a late onFinish from touching views or
        // launching Pause_6 after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows a cancelable dialog in the constructor. Back or a tap outside dismisses
         * it without resuming the countdown.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A color value of 0 is fully transparent, so only the layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Cerrar dialogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            // Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            // Continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit raises isCanceled first so a pending tick cancels the timer. Then
            // finishAffinity closes this task's activities and Clase7ActivityNivel_2 is started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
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
