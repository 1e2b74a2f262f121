/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, and runs a 35-second countdown that drives a progress bar and a seconds
 * label. When the "voz" preference is on, it speaks cues through TTSManager. The isPaused and
 * isCanceled flags are shared by every click handler and both timer instances: a tick either keeps
 * counting or cancels its timer, and a finish either advances or does nothing. Pausing keeps the
 * last tick's value in timeRemaining, and continuing builds a fresh timer from it. When the
 * countdown ends, or left or right is tapped, the activity opens Pause_4 or Pause_3 and finishes
 * itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Countdown length in seconds, and also the base of the progress divisor: 35 gives a 35000 ms
     * timer and a divisor of 350.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every handler that covers or leaves the exercise. The running timer reads it on its
     * next tick and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left. Like isPaused it stops ticks, and it also keeps
     * onFinish from opening the next screen while another navigation is already under way.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Asociar la actividad con su layout
        setContentView(R.layout.activity_clase_ejercicio);


        // The info button pauses the GIF and the countdown before showing the dialog. Nothing
        // resumes them except the continue button.
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        // Name of the following exercise. It is spoken after the "pausa" string when moving
        // forward, both from the right button and when the countdown runs out.
        ejercicioNext = getResources().getString(R.string.trx_18);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from the assets folder into memory and handed to the view as
            // bytes. If the asset cannot be opened, the view stays empty and setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imageView2 = findViewById(R.id.ejer3);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 35 seconds here.
        String datoDuration = "35";
        duration = Integer.parseInt(datoDuration);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView3 = findViewById(R.id.continuar);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the step is paused, so repeated taps cannot start a
                // second timer next to the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is canceled so that only one instance writes to the label, the
                // bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda el CountDownTimer desde el timeRemaining guardado
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // detener el timer
                            return;
                        }
                        long secondsRemaining = millisUntilFinished / 1000;
                        textView.setText(String.valueOf(secondsRemaining));
                        // Share of time left as a percentage: with 35 s, 35000 / 350 = 100, 17500
                        // / 350 = 50 and 349 / 350 = 0, because long division drops the fraction.
                        int progressPercentage = (int) ((millisUntilFinished / (duration * 10)));
                        progressBar.setProgress(progressPercentage);
                        // Updated on each tick, so a pause loses at most about one 100 ms interval
                        // of progress.
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A timer stopped by a pause or by leaving must not open the next screen.
                        if (isPaused || isCanceled) return;
                        // Mostrar el acción cuando el tiempo se acaba
                        onCountdownFinish();

                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by the time this line is reached.
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag. The timer notices on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Establecer isPaused en true
                isPaused = true;
                // isCanceled is set as well, so the old timer's onFinish cannot also open Pause_4
                // while this handler moves to Pause_3.
                isCanceled = true;

                // Reproducir un acción al pasar a la pantalla Pause_3
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Crear un Intent para cambiar a la pantalla Pause_3
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Skips the transition animation. finish() then removes this step, so pressing
                // back on the pause screen does not return to it.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Establecer isPaused en true
                isPaused = true;
                isCanceled = true;

                // Reproducir un acción al pasar a la pantalla Pause_4
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                // Crear un Intent para cambiar a la pantalla Pause_4
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView imageView4 = findViewById(R.id.buttonClose);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation through the dialog and pauses in the meantime.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageView5 = findViewById(R.id.buttonShare);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // These views are looked up after the listeners are attached but before the timer starts,
        // which matters because the first tick writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill, which shrinks as time runs out, is drawn from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Configurar el tiempo en milisegundos


        long duration2 = duration * 1000;

        // Crear un objeto CountDownTimer con intervalo de 100 milisegundos
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // detener el timer
                    return;
                }
                long secondsRemaining = millisUntilFinished / 1000;
                textView.setText(String.valueOf(secondsRemaining));
                // Same formula as the resumed timer: at 28000 ms left this gives 28000 / 350 = 80.
                int progressPercentage = (int) ((millisUntilFinished / (duration * 10)));
                progressBar.setProgress(progressPercentage);
                timeRemaining = millisUntilFinished;

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Mostrar el acción cuando el tiempo se acaba
                onCountdownFinish();

            }
        };

        // Started last, once the label, the bar and ttsManager all exist.
        countDownTimer.start();
    }

    // La muestra GIF comenzará cuando la actividad esté activa y se detendrá en el segundo plano.
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible. The countdown is not touched
        // and stays stopped while isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, so the user has to
        // confirm first.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The dialog is built, wired and shown inside the constructor, so callers only need to create
     * an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves the exercise paused; only the
            // on-screen continue button resumes it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The step is marked canceled before leaving so that no pending timer callback
                    // advances. finishAffinity() then clears this task's activities, and the
                    // workout's overview screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // "Continuar" only closes the dialog; the countdown stays paused until the
                    // on-screen continue button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from the onFinish of a timer that was neither paused nor canceled. It zeroes
     * the bar, whistles if "pito" is on, announces the next exercise if "voz" is on, then moves to
     * Pause_4 and finishes.
     */
    private void onCountdownFinish() {
        // Establecer la barra de progreso en cero
        progressBar.setProgress(0);

        // Reproducir un sonido utilizando la clase SoundPool
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Reproducir un acción de cuenta regresiva
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device and loads it. The
        // listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view so it can resume; the null check
        // guards the case where onCreate never set the field.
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
        // Cancels the timer so that no tick or finish callback touches views or starts Pause_4
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
