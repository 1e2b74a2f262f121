/*
 * Runs one timed exercise of a suspension workout, showing its name, an animated GIF from assets,
 * a banner ad and a 40-second countdown with a text timer and a progress bar. The click handlers
 * and the countdown callbacks share three fields. Buttons that pause set isPaused or isCanceled,
 * the next tick then cancels the timer and keeps the last remaining time, and Continue builds a
 * fresh timer from that time. When the countdown ends, or an arrow is pressed, the screen may
 * speak (per the voz preference), opens a pause screen and finishes itself. The close button and
 * Back open a dialog that can leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; the next and previous screens are the Pause_5 and Pause_4
 * activities.
 */
public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to the ad request as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set by every button that stops the exercise and cleared only by Continue; while true, ticks
     * cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a late tick or finish callback cannot start the next
     * activity a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds; onTick divides by duration*10 to turn milliseconds into a 0–100
     * progress value.
     */
    private int duration;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and flags a pause; the countdown stops on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 dialog= new DialogInfoClases5Nivel2Entreno11(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);
        TextView textViewName = findViewById(R.id.titulo);
        ImageView imagenEjer = findViewById(R.id.image);
        imagenEjer.setImageResource(R.drawable.clases_05);
        textViewName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the GIF view
            // stays empty and the exercise still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Final copies are captured by the anonymous info listener below and sent as extras to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen covers this one, so the countdown is frozen until Continue is
                // pressed after coming back.
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // GET SETTINGS AND DURATION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds; the shared preferences are read only for the voz and
        // pito switches.
        String getDuration = "40";
        duration = Integer.parseInt(getDuration);

        // LOAD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar entrenamiento
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause, so a running countdown is never restarted from
                // the start.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar o continuar el countdown timer con el tiempo restante
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40 the divisor is 400, so 40000 ms gives 100,
                            // 20000 ms gives 50 and the bar empties toward 0.
                            int progress = (int) (millisUntilFinished / (MainActivity4.this.duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Pausing does not stop the timer directly; the first tick after the
                            // flag is set cancels it, leaving timeRemaining at the last running
                            // value.
                            cancel(); // Detener el contador si está en pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a finish arriving after a pause or a move to another
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can run, so
                    // it is set when this handler fires.
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pausar entrenamiento
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Mensaje de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the voice message; the countdown halts on its next tick.
                isPaused = true;
            }
        });

        // Setting button for left
        ImageView goLeft = findViewById(R.id.left);
        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Canceling as well as pausing makes any late timer callback ignore this activity
                // as it finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the current exercise name, while going forward speaks the
                    // next one.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // A zero transition makes the switch to the pause screen appear instantly.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Setting button for right
        ImageView goRight = findViewById(R.id.right);
        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor builds and shows the dialog itself; the object reference
                // is not used further.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón de Compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a plain-text link to the app's store page through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // GET RESOURCES
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // PREPARE VOICE
        ttsManager=new TTSManager();
        ttsManager.init(this);

        // SET AND START DEFAULT COUNTDOWN TIMER
        long duration = this.duration * 1000; // Convert duration to milliseconds
        // The views used in onTick are assigned just above, before the timer starts.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity4.this.duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Detener el contador si está en pausa
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // To ensure the GIF will automatically start animating upon being created.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop idle GIF animations.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; the close and Continue buttons
     * only dismiss it and leave the exercise paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Canceling first keeps the timer from moving on to the next exercise while
                    // the task is torn down.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then opens the
                    // workout's overview screen as a fresh start.
                    finishAffinity();
                    Context context = getApplicationContext();
                    Intent mainIntent = new Intent(context, Clase5Nivel2Entreno11.class);
                    startActivity(mainIntent);
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it empties the bar, may
     * whistle and speak, and then moves forward like the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Reproducir silbato
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the pito preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz leer ejercicio siguiente
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Iniciar la siguiente actividad
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The listener is attached after loadAd, and its callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes and pauses the banner together with the activity, so it does not refresh
            // while the screen is hidden.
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
        if (countDownTimer != null) {
            // Canceling here stops ticks from updating views of an activity that has been
            // destroyed.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
