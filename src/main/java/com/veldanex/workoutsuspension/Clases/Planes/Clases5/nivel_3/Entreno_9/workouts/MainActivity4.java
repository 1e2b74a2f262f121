/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF and a 45-second
 * countdown with a progress bar, and can speak cues aloud and play a whistle. The isPaused and
 * isCanceled flags are shared by every button handler and by the CountDownTimer callbacks. When
 * the timer ends, or the user skips, the screen hands off to the next or previous pause screen and
 * finishes itself. Pause stops the timer on its next tick, and Continue rebuilds it from the last
 * saved remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; the exercise name, description, GIF and following exercise are
 * fixed in onCreate rather than read from the launching Intent.
 */
public class MainActivity4 extends AppCompatActivity {

    // FOR ADMOB
    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Stays null until near the end of onCreate, so the click handlers that call it are only safe
     * because they run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * When true, the next onTick cancels the running timer and onFinish does not advance; set by
     * Pause and by every handler that covers or leaves the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the timer as finished for good (skip, back or exit), so a late onTick or onFinish
     * cannot start another screen transition.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; Continue uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * Timer length in seconds; also the divisor that scales the progress bar to 0 to 100.
     */
    private int duration;

    /**
     * Shared layout slots for exercise icons; this screen hides ejer11 to ejer15 and only uses a
     * local reference for ejer4.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    /**
     * Values that describe the current exercise; ejercicioNext is the name spoken when moving to
     * the following pause.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the timer; the dialog object
                // is created only for its side effect of showing itself.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno9 dialogInfo = new DialogInfoClases5Nivel3Entreno9(MainActivity4.this);
            }
        });

        // Iniciar Ejercicio.

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // File name inside the app's assets folder, read as raw bytes below.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        // Desactivar Elementos.

        ejer11 = findViewById(R.id.ejer11);
        // Hides the exercise slots that this workout does not use.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Reescribir Títulos.

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        // Reescribir GIFs.

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF into memory before animating; if the asset cannot be read, the view
        // stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture the current exercise values.
        final String titu2 = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Activar Elementos.

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        // OnClick del Botón para Ver Información de la Clase.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Leaving for the detail screen pauses the timer so the countdown does not run out
                // while the user is away.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu2);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Obtener Valores de la Información en Settings.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Determinar la duración del temporizador.
        duration = Integer.parseInt("45");
        // The banner view must be found before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // BARRA INFERIOR DE BOTONES.
        // Botón Continuar.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless a pause is active, which prevents a second timer
                // from running alongside the first.
                if (!isPaused) return;
                // GifImage.
                gifImageView.startAnimation();
                // Reiniciar la pausa.
                isPaused = false;
                // Clears the cancel flag too, so a timer stopped by an earlier handler can resume.
                isCanceled = false;
                // Inicializar el temporizador.
                long timeInMilliseconds = timeRemaining;
                // Stops any old timer instance before it is replaced, so only one timer updates
                // the view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the saved remaining time and ticks every 100 ms,
                // matching the original timer.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Scales remaining ms to a percentage: with duration 45 the divisor is
                            // 450, so 22500 ms left gives 50 and 45000 ms gives 100.
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante del temporizador.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how a pause takes effect: the timer stops itself on its
                            // first tick after the flag is set, and timeRemaining keeps the value
                            // from the tick before.
                            cancel(); // Cancelar el temporizador si se pausó o canceló.
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ran out after a pause or cancel must not move to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Si la opción de voz está activada, dirigir la salida de voz.
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue; the "voz" preference defaults to on when it was never
                    // set.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Botón Pausa.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GifImage.
                gifImageView.stopAnimation();
                // Si la opción de voz está activada, dirigir la salida de voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the running timer stops itself on its next tick.
                isPaused = true;
            }
        });
        // Botón Retroceder.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener temporizador e ir a la pausa anterior.
                isPaused = true;
                // Both flags are set before leaving, so the old timer cannot fire onFinish and
                // open a second pause screen.
                isCanceled = true;
                // Si la opción de voz está activada, dirigir la salida de voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);
                }
                // Goes back to the pause screen that comes before this exercise, and announces
                // this exercise's name.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Turns off the transition animation so moving between exercise and pause screens
                // looks seamless.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Botón Adelantar.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener temporizador e ir a la pausa siguiente.
                isPaused = true;
                isCanceled = true;
                // Si la opción de voz está activada, dirigir la salida de voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                // Skips ahead to the same pause screen that a finished countdown opens, and
                // announces the next exercise.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Botón Cerrar Clase.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the workout while it is open.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Botón Compartir App.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Lets the user pick an app to share a plain-text link to the app.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Inicializar la ProgressBar.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees anchors its fill at the opposite end, so the bar empties
        // from that side as progress falls from 100 to 0.
        progressBar.setRotation(180f);
        // Inicializar TextView.
        textView = findViewById(R.id.timer);
        // Inicializar la salida de voz.
        ttsManager = new TTSManager();
        // TTS is set up after all listeners are in place but before any timer tick can reach
        // onCountdownFinish.
        ttsManager.init(this);
        // Iniciar el temporizador.
        long timeInMilliseconds = (long) duration * 1000;
        // First run of the countdown: 45 × 1000 = 45000 ms, updated every 100 ms; onTick and
        // onFinish follow the same rules as the timer that Continue creates.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same scaling as in Continue: remaining ms divided by duration × 10 gives a
                    // value from 100 down to 0.
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante del temporizador.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si se pausó o canceló.
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Reached only if the full time ran out with no pause or cancel.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    // Detener GIF una vez que onStop.
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks for confirmation through the same dialog as the
        // close button and pauses the workout meanwhile.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Fin del temporizador: pasar a la siguiente pausa.
    private void onCountdownFinish() {
        // Establecer el valor de la barra de progreso en 0.
        progressBar.setProgress(0);
        // Reproducir sonido de cronómetro.
        if (sharedPref.getBoolean("pito", true)){
            // The whistle is gated by the "pito" preference, which defaults to on.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Si la opción de voz está activada, dirigir la salida de voz.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }
        // Moves to the next pause screen and finishes this one, so back navigation does not return
        // to a completed exercise.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad; the listener callbacks are empty, so load and close events are not
     * acted on.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the ad view; the null check covers calls made before the
        // banner field has been assigned.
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
        // Cancels the timer so its callbacks cannot touch views or start screens after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as a side effect of its constructor; callers never
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Crear el cuadro de diálogo.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, the same as Continue; the
            // workout stays paused until the screen's Continue button is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run as canceled before leaving, so a pending timer finish cannot
                    // open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity in this task, then opens the workout's overview screen
                    // as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
