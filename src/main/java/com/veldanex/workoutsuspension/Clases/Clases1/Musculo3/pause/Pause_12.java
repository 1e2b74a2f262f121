/*
 * Runs a 40-second rest countdown before the next exercise. It loads the exercise GIF from assets,
 * shows the seconds left and a draining progress bar, and when time runs out it whistles, speaks
 * the exercise name and opens the next workout screen. Every control only sets the shared isPaused
 * and isCanceled flags, and the running timer checks those flags on each tick. The continue button
 * replaces the timer with a new one started from timeRemaining, the last value a tick saved. The
 * ad banner is loaded here and follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. It sets the timer length (times 1000) and also divides the
     * remaining milliseconds to get the progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, share, close and back. Cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Raised by the left and right arrows and by the exit button in the close dialog. It also
     * makes onFinish return early, so a leaving screen cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Always the current timer. The continue button cancels whatever this holds before it replaces
     * it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not rebuilt by rotation and the timer
        // is not started twice.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Ejercicio
        ejercicio0Name = getResources().getString(R.string.z76);
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored. The GIF stays blank, but the countdown below
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicio Progreso
        ImageView ejercicioImageView = findViewById(R.id.ejer12);
        ejercicioImageView.setImageResource(R.drawable.ic_ejercicios);
        // Tints this step's icon with colorRojo using SRC_IN, which keeps the icon's shape and
        // replaces its colours.
        ejercicioImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenImageView = findViewById(R.id.image);
        imagenImageView.setImageResource(R.drawable.clases_01);

        // Local copies so the anonymous listener can capture them, since captured locals must be
        // effectively final.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout linearLayoutTituloDesc = (LinearLayout) findViewById(R.id.info);
        linearLayoutTituloDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen so the rest cannot end behind it. On
                // return, onStart restarts the GIF, but the timer waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                // Pasar datos
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Inicializa el temporizador
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Inicializa el texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duracion = duration * 1000;

        // Bottom Info clases
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused before the dialog is built and is not resumed when the
                // dialog closes. Only the continue button resumes it.
                isPaused = true;
                DialogInfoClasesM3NoEquip dialogInfoClasesM3NoEquip = new DialogInfoClasesM3NoEquip(Pause_12.this);
            }
        });

        // Ticks every 100 ms, so a pause or cancel flag is noticed within one tick.
        countDownTimer = new CountDownTimer(duracion, 100 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The running timer is kept in countDownTimer so "continuar" can cancel it first.
                // Each tick checks the flags and the timer cancels itself, so stopping can lag up
                // to one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel(); // Detiene el temporizador si isPaused es verdadero o si se ha cancelado a izquierda o a derecha
                } else {
                    // Integer division truncates, so 39999 ms shows "39" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    // The bar goes from 100 down to 0 over the rest.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                }
            }
            @Override
            public void onFinish() {
                // Stops a cancelled or paused timer from whistling, speaking or opening the next
                // screen after the user has left or paused.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true when the preference was never saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so the next exercise
                // screen is left without the earlier steps behind it.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // ------------------ BOTONES -------------------------- //

        // Diálogo cerrar rutina
        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                // Only raises the flag. The timer itself stops on its next tick.
                isPaused = true;
            }
        });

        // Share
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sends the app's store page as plain text through the system chooser. The rest
                // stays paused afterward.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reproduce un mensaje hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false; // Reanuda el temporizador
                isCanceled = false;
                // Reanuda el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, not the full 40 s. Pausing at 15000 ms and
                // continuing resumes at 15000 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Detiene el temporizador si isPaused es verdadero o si se ha cancelado a izquierda o a derecha
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes where it
                            // stopped. For example, 15000 / 400 gives 37, not a refilled bar.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausa
        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next 100 ms
                // tick, and timeRemaining keeps that tick's value.
                isPaused = true; // Detiene el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // Izquierda... anterior
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes the timer cancel on its next tick and makes onFinish
                // return early, so only this handler navigates.
                isCanceled = true;
                // Reproduce un mensaje hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    // Speaks the previous exercise's name, because the arrow goes back to that
                    // exercise's screen.
                    ttsManager.initQueue(ejercicio0);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish, unlike the timer's finishAffinity, so activities below this
                // one stay in the task.
                finish();
            }
        });

        // Derecha... siguiente
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Reproduce un mensaje hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // Skipping ahead announces and opens the same screen that the timer would open
                    // when it ends.
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only the GIF when the screen becomes visible again. The countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the close dialog appears and the rest is paused
        // instead of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // AdMob
    private void setUpBottomBanner() {
        // Builds a request tagged with DEVICE_ID and loads it into the banner. Both listener
        // callbacks are left empty.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner must be resumed and paused along with the activity, so it does not keep
            // working while the screen is hidden.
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
        // Cancels the timer so no tick updates views, and no onFinish starts an activity, after
        // this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Diálogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, the same as the close and continue buttons. In
            // all three cases the rest stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled before leaving, so a timer that has not yet seen the pause
                    // cannot fire onFinish and open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the routine and goes back to Clase1ActivityMusculo1 instead of moving
                    // to another exercise.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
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

}
