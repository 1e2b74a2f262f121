/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a GIF read from the
 * app assets, counts down 40 seconds with a text label and a progress bar, and then moves on to
 * the rest screen Pause_8. Two flags control the timer: isPaused makes the running timer cancel
 * itself on its next 100 ms tick, keeping the last seen time in timeRemaining, and isCanceled
 * marks that the screen is leaving. The continue button replaces the timer with a new one that
 * starts from timeRemaining. The arrows jump to Pause_7 or Pause_8; close and back go through a
 * confirmation dialog that can return to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Handed to the ad request builder as a test device id; nothing else reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in whole seconds, set once in onCreate. Both timers' onTick read it to scale the
     * progress value.
     */
    private int duration;

    /**
     * Null until onCreate builds it after wiring the listeners. It is used only from callbacks
     * that run after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Read on every tick; true makes the running timer cancel itself. Continue acts only while it
     * is true.
     */
    private boolean isPaused = false;
    /**
     * The one timer reference. Continue cancels and replaces it, and onDestroy cancels whichever
     * timer is current.
     */
    private CountDownTimer timer;
    /**
     * Set by the arrows and the dialog's exit button; only continue clears it. onFinish checks it
     * so a leaving screen never calls onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * millisUntilFinished from the last unpaused tick, or 0 before the first tick. Continue
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses and stops the GIF before building the info dialog. Only continue starts
                // the timer again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(MainActivity7.this); // Crear una instancia del Dialog personalizado
            }
        });

        // This screen's exercise data. ejercicioNext is the name spoken when moving on to Pause_8.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView plan = findViewById(R.id.image);
        plan.setImageResource(R.drawable.clases_05);
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Loads the full GIF into memory. On an IOException the view stays without animation,
            // and the countdown still starts below.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // No se pudo cargar el GIF desde los assets
        }

        // Final copies captured by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewEjer7 = (ImageView) findViewById(R.id.ejer7);
        imageViewEjer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen on top without finishing this one. Because isPaused
                // stays true, the countdown waits for continue on return.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 40 seconds. sharedPref is read only for the voz and pito switches.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // ---------------BOTON CONTINUAR------------------------

        ImageView imageViewJumpButton = (ImageView) findViewById(R.id.continuar);
        imageViewJumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the timer runs, so only one timer is ever active.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer, which may already have stopped itself on a paused tick,
                // before it is replaced.
                if (timer != null) {
                    timer.cancel();
                }
                // Crea un nuevo temporizador con el tiempo restante
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualiza el TextView y el ProgressBar con el tiempo restante
                        if (isPaused || isCanceled) {
                            cancel(); // Detiene el temporizador si esta pausado o cancelado
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 turns milliseconds into a percentage. With 40 s the
                            // divisor is 400: 40000 ms gives 100 and 10000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or exit is dropped, so Pause_8 opens
                        // only at the end of an unpaused run.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Inicia el temporizador
                timer.start();

                // Voz que indica que se reanuda el ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when voz is on, which is the default when the preference was
                    // never saved.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // ---------------BOTON FLECHA IZQUIERDA------------------------

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Makes any pending tick cancel the timer and any later finish return early, so
                // this screen cannot also open Pause_8.
                isCanceled = true;

                // Voz que anuncia el ejercicio actual.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The pause phrase followed by the current exercise name. The right arrow and
                    // onCountdownFinish speak ejercicioNext instead.
                    ttsManager.initQueue(text + ejer);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // No transition animation, and finish removes this screen so back does not land on
                // a stopped timer.
                finish();
            }
        });

        // ---------------BOTON FLECHA DERECHA------------------------

        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Voz que anuncia el siguiente ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(text + ejer);
                }

                // Same destination as a natural finish, reached without waiting for the countdown.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ---------------BOTON PAUSA------------------------

        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The flag is the whole pause: the timer cancels itself within one tick and
                // timeRemaining keeps the last value. Pressing again changes nothing.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Obtener el botón por su ID
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crear un objeto DialogCerrarRutina
                MainActivity7.this.new DialogCerrarRutina(MainActivity7.this);
                // Shows the exit confirmation and pauses. Closing the dialog or choosing continue
                // in it leaves the timer paused.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Obtener el botón por su ID
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then shares the app's store page as plain text through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear un objeto Intent para compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with")); // Abre el cuadro de diálogo de selección de aplicaciones
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part shrinks from the opposite side as the value
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        // Must be ready before any handler speaks. The handlers only run after onCreate, by which
        // point this has run.
        ttsManager.init(MainActivity7.this);

        // Timer
        long countdownTime = (duration) * 1000;
        // First timer: 40 s becomes 40000 ms, ticking every 100 ms. Its callbacks match the
        // continue button's timer, so keep the two in step.
        timer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualiza el TextView y el ProgressBar con el tiempo restante
                if (isPaused || isCanceled) {
                    cancel(); // Detiene el temporizador si esta pausado o cancelado
                } else {
                    // Integer division shows whole seconds, so 39900 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Drops a finish after a pause or exit, so a stopped timer never moves the workout
                // on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Inicia el temporizador
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This only restarts the GIF animation. onStop does not pause the countdown, which keeps
        // running while the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Manejar el evento de clic en el botón atrás del sistema
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit dialog and pauses until the user chooses.
        MainActivity7.this.new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers. It announces the next exercise, moves to Pause_8 and finishes this
     * screen, so it runs once per timer that reaches its end.
     */
    private void onCountdownFinish() {
        // Pone el ProgressBar a cero.
        progressBar.setProgress(0);

        // Pool para reproducir un sonido cuando el temporizador ha terminado.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz que indica que el temporizador ha terminado.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(text + ejer);
        }

        // Going to Pause_8 matches the right-arrow button. The left arrow goes to Pause_7 instead.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with DEVICE_ID marked as a test device and attaches a listener whose
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Crea un objeto AdRequest y define los dispositivos de prueba.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Carga el anuncio en el objeto AdView.
        mBottomBanner.loadAd(adRequest);

        // Listener para el Ad
        mBottomBanner.setAdListener(new AdListener() {
            // Empty callback, so ad loading has no effect on the countdown.
            @Override
            public void onAdLoaded() {
                // Código para cuando se carga el anuncio
            }

            @Override
            public void onAdClosed() {
                // Código para cuando se cierra el anuncio

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reanuda el anuncio
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner, so ad activity follows the
            // screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausa el anuncio
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish runs after the screen is gone, whatever
        // path led here.
        if (timer != null) {
            timer.cancel();
        }
        // Destruye el anuncio
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialogo para confirmar si se sale de la rutina
    private class DialogCerrarRutina {

        /**
         * Creating an instance shows the dialog at once. Only the exit button changes workout
         * state; the other two just dismiss.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Binds
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Aciones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing alone does not resume; the timer stays paused.
                    dialog.dismiss();
                }
            });
            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before the stack is cleared so that a finish still pending cannot open
                    // Pause_8.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this screen and the activities below it with the same affinity before
                    // the plan screen is started.
                    finishAffinity();

                    // Starts the plan screen after the stack is cleared, so back from it does not
                    // return into the workout.
                    Intent intent = new Intent(MainActivity7.this.getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(intent);
                }
            });
            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the activity paused; the user resumes with the continue button.
                    dialog.dismiss();
                }
            });

            // Muestra el Dialog
            dialog.show();
        }
    }
}
