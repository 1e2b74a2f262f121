/*
 * Runs one timed exercise screen: it shows the exercise gif and title, counts down 40 seconds with
 * a progress bar and a seconds text, then plays an optional whistle and spoken cue and moves on to
 * Pause_3. Pausing works through the shared flags isPaused and isCanceled, which every timer tick
 * checks. A tick that sees either flag cancels its timer and leaves timeRemaining at its last
 * saved value, and Continue builds a fresh timer from that value. The arrows, the exit dialog and
 * the back button all set these flags before leaving or stopping, so a late tick or finish does
 * nothing.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; all timing state lives in its fields and is shared by the
 * two timer instances and the button listeners.
 */
public class MainActivity2 extends AppCompatActivity {

    //Gif del ejercicio
    private GifImageView gifImageView;

    //Clases de Admod
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Banner loaded in setUpBottomBanner and then resumed, paused and destroyed along with the
     * activity lifecycle.
     */
    private AdView mBottomBanner;

    //Contador
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the progress scale, where duration*10 ms of
     * remaining time equals one unit of progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate; clicks can only arrive after onCreate
     * returns, so the listeners that speak find it set.
     */
    private TTSManager ttsManager = null;

    //Variables para poner pausa
    private boolean isPaused = false;
    /**
     * The live timer; Continue replaces it with a new instance each time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen, so any tick or finish that still arrives does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the tick that notices a pause does not
     * update it, so it can lag the pause press by up to one 100 ms interval.
     */
    private long timeRemaining = 0;

    //Variables para los ejercicios
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on by timer end or the right arrow.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Botón de información
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the gif and pauses; the countdown halts at its next tick and stays stopped
                // until Continue is pressed.
                new DialogInfoClases4Nivel2Entreno1(MainActivity2.this);
            }
        });

        //Variables para los ejercicios

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif is read from assets into memory before being handed to the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Agregamos las variables para que el boton info las pueda leer
        final String titulo = ejercicioName;
        // These final copies are what the anonymous listener below captures for the detail screen.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Cambiar imagen info

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the timer cannot run out while the detail screen is open; the
                // detail screen receives the extras under the keys titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton de continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless the countdown has been paused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old instance is cancelled before it is replaced, so two timers never
                    // update the same views.
                    countDownTimer.cancel();
                }
                // Creamos una nueva instancia de CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizamos el TextView y el ProgressBar en la UI cada 100 milisegundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms left gives 100,
                            // 20000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el cronómetro en cuenta regresiva se ha pausado o cancelado, cancelamos la instancia actual
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar al finalizar el cronómetro en cuenta regresiva
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech stays on unless the voz preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Colocar el boton de pausa para pausar el cronometro
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    //Audio
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // within 100 ms.
                isPaused = true;
            }
        });

        //Colocar el boton izquierda
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so that a tick or finish arriving before the activity closes
                // cannot trigger onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause2 = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause text followed by the current exercise name, whereas the
                    // right arrow and the timer end announce the next one.
                    ttsManager.initQueue(pause2 + name);
                }
                // The left arrow leads to Pause_2; the right arrow and the timer end both lead to
                // Pause_3.
                Intent pause = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(pause);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        //Colocar el boton derecha
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause2 = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause2 + next);
                }
                // Same destination and announcement as onCountdownFinish, but without the whistle
                // and without waiting for the countdown.
                Intent pause = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(pause);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        //Colocar el boton salir para que salga de la rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's Continuar button only dismisses it, so the timer stays paused until
                // the screen's own Continue button is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Colocar el boton de compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before handing off to another app, so the countdown does not finish in
                // the background.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The bar is rotated 180 degrees so it drains toward the other side as progress falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Colocar el progreso en la otra dirección
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Continue does nothing while the countdown runs, so only one timer counts down.
        long durationInMs = duration * 1000; // convertimos la duración a milisegundos
        // First timer, ticking every 100 ms; textView shows whole seconds by integer division, so
        // 39999 ms reads 39.
        countDownTimer = new CountDownTimer(durationInMs, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizamos el TextView y el ProgressBar en la UI cada 100 milisegundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el cronómetro en cuenta regresiva se ha pausado o cancelado, cancelamos la instancia actual
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones a realizar al finalizar el cronómetro en cuenta regresiva
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, with no initial pause.
        countDownTimer.start();
    }

    //Metodo para empezar el gif
    protected void onStart() {
        super.onStart();
        // Restarts only the gif when the screen becomes visible; the countdown's paused state is
        // left as it is.
        gifImageView.startAnimation();
    }

    //Metodo de gif parado
    protected void onStop() {
        super.onStop();
        // The gif stops whenever the screen is hidden, while the timer flags stay unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar cuadro de diálogo de confirmación
        new DialogCerrarRutina(this);
        // Back does not leave directly; it opens the exit dialog and pauses, just like the close
        // button.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish with neither flag set; it zeroes the bar, whistles if
     * the pito preference allows, announces the next exercise and replaces this screen with
     * Pause_3 without a transition.
     */
    private void onCountdownFinish() {
        // Acciones a realizar al finalizar el cronómetro en cuenta regresiva
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause2 = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause2 + next);
        }
        Intent pause = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(pause);
        //Quito la transaccion de salida
        overridePendingTransition(0, 0);
        // finish removes this exercise from the back stack, so going back from the pause screen
        // does not return to this instance.
        finish();

    }

    // Diálogo si se cierra el ejercicio
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog as a side effect of construction; callers never keep the
         * object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancellable, the dialog also closes on back or an outside tap, which leaves
            // the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so no late tick or finish fires while the task is
                    // being torn down.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // then Clase4Nivel2Entreno1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing an ad change nothing on this screen.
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
        // The null check guards against callbacks arriving when the banner field was never
        // assigned.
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
        // Cancelling the timer here keeps any callback from touching the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
