/*
 * Runs one timed exercise screen of a workout sequence. onCreate loads the exercise's name,
 * description and asset GIF plus the next exercise's name, wires the buttons, and starts a
 * 35-second countdown that drives the timer text and progress bar. The shared isPaused and
 * isCanceled flags coordinate everything: controls that pause, open a dialog or leave set them,
 * the running timer cancels itself on its next tick when either is set, and the continue button
 * builds a fresh timer from the saved timeRemaining. When the countdown ends unpaused,
 * onCountdownFinish gives optional whistle and voice cues and moves to the following pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops or covers the exercise; timer callbacks check it on each
     * tick, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimerjl;
    /**
     * Set when the screen is being left (arrows, exit dialog) so no pending tick or finish
     * callback can act; the continue button clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also sets the progress divisor used in onTick.
     */
    private int duration;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button uses it as the
     * length of the resumed timer. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the right arrow is used or the countdown ends.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView b = (ImageView) findViewById(R.id.buttonInfoClases);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and marks the screen paused so the timer halts while the
                // info dialog is open; it restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext= getResources().getString(R.string.z83);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView)
                findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory before being handed to the view; if it
            // cannot be opened the view shows no animation and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Effectively final copies, captured by the info listener below and sent as extras to the
        // detail screen.
        String strtext = ejercicioName;
        String strdesc = ejercicioDesc;
        String strgif = ejercicioGif;
        String strvideo = ejercicioVideo;

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        //Agregar instrucciones
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file name and video id under
                // the keys "titulo", "desc", "gif" and "video"; on return the timer stays paused
                // until continue is tapped.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", strtext);
                intent.putExtra("desc", strdesc);
                intent.putExtra("gif", strgif);
                intent.putExtra("video", strvideo);
                startActivity(intent);
            }
        });

        // Setup shared the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds; the timers derive both the 35000 ms total and the progress
        // divisor 350 from it.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while already running are ignored, so a second tap cannot start a parallel
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el contador con el tiempo restante
                long newTimeRemaining = timeRemaining;
                // The old timer is cancelled before being replaced so only one timer can reach
                // onCountdownFinish and open the next screen.
                if (countDownTimerjl != null) {
                    countDownTimerjl.cancel();
                }
                // Resumes from the saved milliseconds with the same 100 ms interval and the same
                // tick and finish rules as the first timer in onCreate.
                countDownTimerjl = new CountDownTimer(newTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Reanuda la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        // Pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer notices isPaused on its next tick and cancels itself, so
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                //Pausa de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any pending tick or finish callback does
                // nothing and cannot open a second pause screen.
                isPaused = true;
                isCanceled = true;
                //Pausa de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String messageBase = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(messageBase + name);
                }

                // Goes to the previous pause screen; finish() drops this exercise from the back
                // stack, and the 0, 0 arguments turn off the transition animation.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Pausa de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String messageBase = getResources().getString(R.string.pausa);
                    String next = ejercicioNext; // Nombre del ejercicio siguiente
                    ttsManager.initQueue(messageBase + next);
                }

                // Skips ahead to the same pause screen that the countdown reaches on its own.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither closing nor continuing in the dialog clears isPaused, so the timer stays
                // stopped until the continue button is tapped.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir rutina
        ImageView Compartir = (ImageView) findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // Drawn rotated by half a turn; its value falls during the countdown as computed in
        // onTick.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // The int product is widened afterwards; 35 gives 35000 ms.
        long countdownDuration = duration * 1000; // duration en segundos, se convierte en milisegundos
        long interval = 100; // Intervalo de tiempo para la barra de progreso

        countDownTimerjl = new CountDownTimer(countdownDuration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 34999 ms shows 34. The progress below is
                    // millisUntilFinished / (duration * 10): with duration 35 the divisor is 350,
                    // so 35000 ms gives 100, 17500 gives 50 and anything under 350 gives 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso por intervalo de tiempo
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausa el timer si está en pausa o cancelado
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or canceled does nothing; advancing is then left
                // to the continue button or to the action that is leaving the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Inicia el timer desde el principio
        countDownTimerjl.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop below stops it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the exercise while it is
        // shown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog at once; no reference to it is kept,
     * and its buttons act on this activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // isCanceled keeps any pending timer callback inert; finishAffinity closes
                    // this activity and the ones beneath it with the same affinity, then the
                    // workout's overview screen is started.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the exercise stays paused until the continue button on the
                    // screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called only from a timer's onFinish while neither flag is set. The whistle plays if the
     * "pito" preference is on and the voice cue is queued if "voz" is on (both default to true),
     * then the next pause screen replaces this one.
     */
    private void onCountdownFinish() {
        // Lógica a realizar cuando el contador llega a cero
        progressBar.setProgress(0);
        // Síguiente pantalla
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Pausa de voz
        if (sharedPref.getBoolean("voz", true)) {
            String messageBase = getResources().getString(R.string.pausa);
            String next = ejercicioNext; // Nombre del ejercicio siguiente
            ttsManager.initQueue(messageBase + next);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request; the listener's callbacks are
        // empty, so load and close events have no effect here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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
        // Banner pause and resume follow the activity's own lifecycle.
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
        // Cancelling here stops any live timer from updating views or starting the next screen
        // after the activity is gone.
        if (countDownTimerjl != null) {
            countDownTimerjl.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
