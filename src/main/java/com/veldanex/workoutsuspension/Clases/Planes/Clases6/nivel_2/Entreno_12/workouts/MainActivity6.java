/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF read
 * from the app's assets, and a 40-second countdown that updates a text counter and a progress bar
 * every 100 ms. Two flags, isPaused and isCanceled, are shared by every button and by the timer
 * callbacks. A tick that sees either flag cancels the timer, while timeRemaining keeps the last
 * ticked value so Continue can start a new timer from there. When the countdown ends, or Right is
 * pressed, the screen moves to Pause_7, and Left moves to Pause_6; spoken cues and the whistle
 * follow the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, before any click can reach it, so every listener that
     * speaks finds it initialised.
     */
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that leaves or interrupts the exercise; the running timer reads it on
     * each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (Left, Right, Salir), so no pending timer callback
     * navigates afterwards; Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, in milliseconds; Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken before moving to Pause_7, both on Right and when the countdown ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView; //gif

    private AdView mBottomBanner; //Publicidad

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next timer tick cancel the countdown; only the
                // Continue button restarts it.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);

        TextView textView2 = findViewById(R.id.titulo);
        textView2.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GIF view as bytes; on
            // IOException the view stays without animation and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {/* ignored */}

        // Locals captured by the info listener below, holding the values the exercise fields had
        // at this point.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imageView6 = findViewById(R.id.ejer6);
        imageView6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // This activity is not finished here, so returning from the detail screen lands
                // back here with the timer still paused.
                final Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtener acceso a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it also scales the progress calculation, so changing it
        // keeps the bar running from full to empty.
        duration = Integer.parseInt("40");

        //Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /** Contiueur */
        ImageView buttonContiuer = (ImageView) findViewById(R.id.continuar);
        buttonContiuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause, so it cannot start a second timer over one
                // already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Inicia el temporizador con la cantidad de tiempo restante
                long remainingTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Stops any older timer object so its callbacks can no longer touch the views.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing milliseconds by duration*10 yields a percentage: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every running tick so a later pause can resume from here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that arrives after the last tick still stops the
                        // screen from advancing.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken confirmation that the exercise resumed, only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String content = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(content);
                }
            }
        });

        /** Pause */
        ImageView ButtonPause = (ImageView) findViewById(R.id.pausa);
        ButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String content = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(content);
                }

                // The timer is not cancelled here: its next tick, at most 100 ms later, sees the
                // flag and cancels it, and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        /** Left */
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so no tick or onFinish of the running timer acts after this
                // screen moves on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String content = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // Announces the current exercise name appended to the pause phrase, before
                    // going to Pause_6.
                    ttsManager.initQueue(content + ejer);
                }

                Intent pactividad = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pactividad);
                // Turns off the transition animation, and finish removes this screen so Back does
                // not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Right */
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String content = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    // Same announcement and destination as onCountdownFinish, so Right skips the
                    // remaining time without changing where the user goes next.
                    ttsManager.initQueue(content + ejer);
                }

                Intent pactividad = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(pactividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Cerrar */
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leave-or-continue dialog and pauses the countdown through the flag.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** Compartir */
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link as plain text through the system chooser; the timer stays
                // paused afterwards.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicializa el ProgressBar y el TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa la clase TTSManager
        ttsManager = new TTSManager();
        // Must run before any listener speaks; it is given this activity as its context.
        ttsManager.init(this);

        // Cuenta regresiva de la duración del ejercicio
        long totalDurationInMillis = duration * 1000; // Multiplicar por 1000 para convertir a milisegundos
        // Starts the first countdown of 40000 ms with the same tick and finish logic as the
        // Continue button's timer.
        countDownTimer = new CountDownTimer(totalDurationInMillis, 100) { // Actualizar cada 100 ms

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Ajustar el cálculo de la barra de progreso
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only from an onFinish that found neither flag set. It empties the bar, optionally
     * whistles and announces the next exercise, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el pitido de finalización
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Anunciar el siguiente ejercicio
            String content = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(content + ejer);
        }

        Intent pactividad = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(pactividad);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Built and shown entirely in its constructor; callers create an instance and keep no
     * reference to it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it; no dismissal path clears
            // isPaused, so the countdown stays paused until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled so a timer callback still pending cannot start
                    // Pause_7 while leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // plan screen is started as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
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

    // Publicidad
    private void setUpBottomBanner() {

        // Registers the test device id on the request before it is built and loaded into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }
            @Override public void onAdClosed() {
            }
        }); }
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner so it restarts ad activity while
            // visible.
            mBottomBanner.resume();
        }}
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner whenever the activity leaves the foreground.
            mBottomBanner.pause();
        }}
    @Override public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the countdown so no later tick updates views of a destroyed activity or
            // starts Pause_7.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }}
}
