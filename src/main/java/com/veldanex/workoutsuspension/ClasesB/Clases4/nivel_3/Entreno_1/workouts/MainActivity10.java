/*
 * Runs one timed exercise step of a suspension training routine. It shows the exercise title and
 * animated GIF, counts down 45 seconds on a text label and a progress bar, and then opens the
 * following rest screen. The pause, continue, info, share and close controls all work through the
 * shared isPaused and isCanceled flags. Each timer tick checks these flags and cancels its own
 * timer once either is set, and continue builds a new timer from the saved timeRemaining. Voice
 * prompts and a whistle depend on the "voz" and "pito" preferences, and a bottom banner ad follows
 * the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate always starts the countdown at the full duration, so progress kept in the fields below
 * is not restored from savedInstanceState.
 */
public class MainActivity10 extends AppCompatActivity {
    // ID-Dispositivo de prueba
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    /**
     * These exercise texts are filled once in onCreate. ejercicioNext names the exercise announced
     * when moving forward, and ejercicioGif is an asset file name read as raw bytes.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Preferencias del usuario
    private SharedPreferences sharedPref;

    // duration
    private int duration;

    // variable to display the numbers from the timer
    private TextView textView;
    /**
     * Rotated 180 degrees in onCreate, so the bar is drawn reversed as progress falls from 100
     * toward 0.
     */
    private ProgressBar progressBar;

    // Declare ttsManager variable
    private TTSManager ttsManager = null;

    // Gif imageview
    private GifImageView gifImageView;

    // Banner
    private AdView mBottomBanner;

    // Paused var in Backpressed
    private boolean isPaused = false;
    /**
     * Replaced on each continue rather than reused; the old instance is cancelled first so two
     * timers never write to the views at once.
     */
    private CountDownTimer countDownTimer;

    // Set when the countdown must stop for good
    private boolean isCanceled = false;

    // Store the time remaining in the timer
    private long timeRemaining = 0;

    // -----------------
    // START ONCREATE *
    // -----------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fijando la orientacion del portrait
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Cuadro de dialogo de informacion
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Only sets isPaused and does not cancel anything itself. The running timer sees the flag
        // on its next tick and cancels, leaving timeRemaining at the last shown value so continue
        // can resume from there.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno1 cuadro = new DialogInfoClases4Nivel3Entreno1(MainActivity10.this);
            }
        });

        // Nombre de los ejercicios
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        ejercicioNext = getResources().getString(R.string.trx_09);

        // Cambiando la imagen de la herramienta
        ImageView layoutImg = findViewById(R.id.image);
        layoutImg.setImageResource(R.drawable.clases_b_04);

        // Poniendo el titulo del ejercicio
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        // Gif imageview
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because the view takes a byte array. On an
        // IOException the view is left empty and the rest of the screen still works.
        InputStream inputStream = null;
        try
        {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        // Datos que se pasan a la pantalla de detalle
        final String title = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen de la herramienta del ejercicio
        ImageView ejerL = findViewById(R.id.ejer10);
        ejerL.setImageResource(R.drawable.ic_tool_8);

        // Onclick Descripcion
        LinearLayout btnInfo = findViewById(R.id.info);
        // Pauses before opening the detail screen, which covers this one. The timer stops on its
        // next tick, and continue later resumes from timeRemaining.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Abrimos el detalle del ejercicio
                Intent myIntent = new Intent(MainActivity10.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Tomando las preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration
        duration = Integer.parseInt("45");

        // Loading banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continue
        ImageView start = findViewById(R.id.continuar);
        // Ignored unless paused, so pressing it twice cannot start a parallel timer. Both flags
        // are cleared before the new timer starts; otherwise its first tick would see them and
        // cancel it again.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration*10 maps the remaining milliseconds to a
                            // 0 to 100 scale. With 45 s, 45000 / 450 = 100 at the start and 22500
                            // / 450 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so a later pause keeps the last value shown,
                            // which is where continue resumes.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not open the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer);
                }
            }
        });

        //Pausa
        ImageView stop = findViewById(R.id.pausa);
        // Does not cancel the timer directly. Setting isPaused makes the next tick cancel it, so
        // the countdown can run up to one more 100 ms step first.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Left
        ImageView btn_left = findViewById(R.id.left);
        // Sets both flags so the old timer stops and its finish is ignored, then replaces this
        // screen with the previous rest screen. finish() drops this screen from the back stack,
        // and the zero transition makes the swap instant.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pause + name);
                }
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        ImageView btn_right = findViewById(R.id.right);
        // Follows the same path as the left button but goes to Pause_11. That is also the screen
        // reached when the countdown ends, so skipping and finishing lead to the same place.
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar rutina
        ImageView exit = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. If the user dismisses the dialog, the routine stays
        // paused until continue is pressed.
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Shares plain text through the system chooser. Pausing first keeps the countdown from
        // running while another app is in front.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // These views must be assigned before the first timer below starts, since every tick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Create object of TTSManager class
        ttsManager = new TTSManager();
        // Initialize object with the activity context
        ttsManager.init(this);

        // Exercise duration in milliseconds
        int durationInMillis = duration * 1000;

        // Create a new CountDownTimer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // The first run counts the full 45000 ms in 100 ms steps, and its ticks follow the
            // same flag rules as the timer built by continue.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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

    /**
     * Restarts the GIF whenever the screen becomes visible again, for example on return from the
     * detail screen. The countdown itself stays paused until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); // Start the GIF animation when the activity starts
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Stop the GIF animation when the activity stops
    }

    /**
     * Back does not leave directly; it opens the same close dialog as the close button and pauses
     * the routine.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer that ran out while neither flag was set. It clears the bar, plays
     * the whistle and speaks the pause word plus the next exercise name as the preferences allow,
     * then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String eje = ejercicioNext;
            ttsManager.initQueue(pausa + eje);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner
    private void setUpBottomBanner() {
        // The test-device id marks ad requests from that device as test traffic. The listener's
        // callbacks are empty, so loading and closing the ad change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    // Resume the banner
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    // Pause the banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    // Release the banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside its constructor, so callers only need to create an
         * instance. The close icon and the continue button both just dismiss it, and the routine
         * stays paused.
         */
        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialogo_cerrar_rutina = new Dialog(contexto);
            dialogo_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo_cerrar_rutina.setCancelable(true);
            dialogo_cerrar_rutina.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
            dialogo_cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //
            ImageView exitTrainer = dialogo_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo_cerrar_rutina.findViewById(R.id.buttonSalir);
            Button exitCancel = dialogo_cerrar_rutina.findViewById(R.id.buttonContinuar);
            //
            exitTrainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo_cerrar_rutina.dismiss();
                }
            });
            //
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the paused timer for good. finishAffinity then closes this
                    // task's activities before the level screen is started fresh.
                    isCanceled = true;
                    dialogo_cerrar_rutina.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
                }
            });
            //
            exitCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo_cerrar_rutina.dismiss();
                }
            });
            dialogo_cerrar_rutina.show();
        }
    }
}
