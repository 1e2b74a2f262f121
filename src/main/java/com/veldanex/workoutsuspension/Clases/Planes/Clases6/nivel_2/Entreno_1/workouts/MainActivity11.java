/*
 * Runs one timed exercise of a workout: it shows the exercise's title and its animated GIF from
 * assets, counts down 40 seconds on a text readout and a progress bar, and can speak cues and
 * whistle. The click handlers and the running timer share two boolean fields, isPaused and
 * isCanceled. Handlers only set these flags, and the timer cancels itself when it next sees them.
 * Resuming builds a new timer from timeRemaining, the value the last running tick stored. The
 * screen is left through the left button to Pause_11, the right button or the end of the countdown
 * to Pause_12, or the exit dialog to Clase6Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set in onCreate; it is also the base of the progress divisor, so
     * it must be nonzero before any timer ticks.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Set by every button that interrupts the exercise; a running timer cancels itself on its next
     * tick while this is true, and the resume button acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left button, the right button or the exit dialog, and cleared
     * by resume; together with isPaused it stops onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; resume starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise data set in onCreate; ejercicioNext is the following exercise's name, which is
     * spoken when moving forward.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Builds the screen, wires every button and starts the first countdown; progressBar, textView
     * and ttsManager are assigned before that timer starts because its ticks and the handlers use
     * them.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog pauses the exercise, and nothing resumes it when the dialog
                // closes; the resume button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity11.this);
            }
        });
        // This screen's fixed exercise data: the strings, the GIF asset name and the video id feed
        // the title, the animation and the detail screen.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getString(R.string.z55);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewNombre = (TextView)findViewById(R.id.titulo);
        textViewNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the
            // IOException is ignored and the countdown still runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies, so the anonymous click listener below can pass the values as extras to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView imageEjer = (ImageView)findViewById(R.id.ejer11);
        imageEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent); }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds, which gives 40000 ms for the first timer below.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignoring taps while the timer runs keeps a second timer from being created next
                // to the first.
                if (!isPaused) return;
                // Continuar con el cronómetro
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuar con el cronómetro
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so it cannot keep ticking next to the new one.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate, but starts
                // from the saved remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A timer checks the shared flags on every 100 ms tick and cancels itself,
                        // so a pause can take up to one tick to take effect and may leave
                        // timeRemaining one tick stale.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el TextView y el ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50, and the value falls toward 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // If a pause or a skip arrives after the last tick, this check keeps the
                        // finish from navigating.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //INICIAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is spoken only when the "voz" preference is on, and that
                    // preference defaults to true.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}
            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the timer stops itself at its next
                // tick, which keeps timeRemaining for resume.
                gifImageView.stopAnimation();
                //INICIAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish() so the running timer neither updates the UI
                // nor calls onCountdownFinish once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // Announces the pause phrase followed directly by this exercise's name.
                    ttsManager.initQueue(pausa+ejer);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike the left button, this announces the next exercise's name.
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(pausa+ejer);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the exercise stays paused until
                // resume is pressed, even if the dialog is closed with continue.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and opens the system chooser to share a plain-text message.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Obtener las referencias al ProgressBar y al TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar's direction as the progress value counts down.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar el texto a voz
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // Convertir el tiempo a milisegundos
        long millisInFuture = duration * 1000;
        // The second argument, 100, is the tick interval passed to the helper timer; each running
        // tick refreshes the readout and saves timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el TextView y el ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Método para reanudar la animación del GifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again.
        gifImageView.startAnimation();
    }

    // Método para detener la animación del GifImageView
    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the flags and the countdown are left as they are while the
        // activity is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is reached only when a timer runs to the end without being cancelled. It whistles,
     * announces the next exercise and moves forward to Pause_12, exactly as the right button does.
     */
    private void onCountdownFinish() {
        // Establecer el progreso del ProgressBar a 0
        progressBar.setProgress(0);
        // The whistle and the voice follow the "pito" and "voz" preferences, and both default to
        // true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(pausa+ejer);}
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads one banner ad with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * Forwards the activity's resume to the banner when the banner exists; onPause below does the
     * same for pause.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // The timer is cancelled here too, so it does not tick into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * A non-static inner class, so its buttons can set the outer isCanceled flag and call
     * finishAffinity and startActivity on this activity. No reference to it is kept; the
     * constructor just builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside also just dismisses it.
            dialog.setCancelable(true);
            // The transparent window background leaves the dialog's look to the custom layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and continue only dismiss; neither resumes the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before finishAffinity() so a timer still ticking stops
                    // instead of starting Pause_12 over the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity; Clase6Nivel2Entreno1 is then started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class)); // Al boton de inicio
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }}}
