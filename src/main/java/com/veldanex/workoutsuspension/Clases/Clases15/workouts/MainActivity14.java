/*
 * Runs one timed exercise screen of a workout class. It shows an animated GIF loaded from assets,
 * counts down a fixed 40 seconds on a progress bar and a seconds label, and optionally speaks
 * prompts. The fields isPaused, isCanceled and timeRemaining are shared between the buttons and
 * each timer's callbacks. A running timer reads the flags on every tick and cancels itself once
 * either is set, and Continue builds a fresh timer from the last saved timeRemaining. If the
 * countdown ends while neither flag is set, onCountdownFinish moves on to Pause_15, and the left
 * and right buttons jump to Pause_14 or Pause_15 directly.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The banner ad is loaded in onCreate, then paused, resumed and destroyed along with the
 * activity's lifecycle.
 */
public class MainActivity14 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise. The timer only notices it on its next
     * tick, so the countdown stops within about one 100 ms interval.
     */
    private boolean isPaused = false; // Variable de estado para saber si el temporizador está pausado
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. Unlike isPaused, it also keeps onFinish from advancing after
     * Continue has cleared isPaused.
     */
    private boolean isCanceled = false; // Variable de estado para saber si el temporizador está cancelado
    /**
     * Holds the value from the last tick that ran unpaused. Continue uses it as the length of the
     * new timer.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante del temporizador
    private ProgressBar progressBar;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_15);

        TextView titulo_ejer = (TextView) findViewById(R.id.titulo);
        titulo_ejer.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed here, leaving the GIF view empty while the
        // timer still runs.
        try {
            //Lee el archivo local "ejercicioGif" de assets y lo asigna "en bytes" al gifImageView
            InputStream exercise = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(exercise);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The final local copies let the anonymous listener below use the exercise values as they
        // are at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

//        Intent
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. It stays paused on return until
                // Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity14.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds. The timer code below multiplies it by 1000 to get milliseconds and
        // by 10 to get the progress divisor.
        duration = Integer.parseInt("40"); //Duración fija del ejercicio en segundos

//      Botón para mostrar dialog informativo
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the object is enough, since its constructor is expected to show the
                // dialog. No reference is kept.
                DialogInfoClases15NoEquip dialogInfoClases = new DialogInfoClases15NoEquip(MainActivity14.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//      Botón continuar
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return makes Continue a no-op while the countdown is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 23,400 ms remaining, a new timer starts for 23,400 ms, while
                // the progress divisor stays at 400 for the full 40 seconds.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) { // Si el temporizador no está pausado ni cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full duration: duration 40 gives a
                            // divisor of 400, so 40,000 ms becomes 100 and 20,000 ms becomes 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante del temporizador
                        } else {
                            cancel(); // Si el temporizador está pausado o cancelado, paramos el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer. A countdown that ends after a pause or a
                        // navigation must not trigger the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so prompts are spoken unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozAlert = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozAlert);
                }
            }
        });

//      Botón para pausar el timer
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPausa);
                }
                // The flag is set last. The timer cancels itself on its next tick and keeps the
                // timeRemaining value it already stored.
                isPaused = true;
            }
        });

//      Botón para ir a la pantalla a la pausa anterior
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the running timer and keep its onFinish from also starting a
                // pause screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.pausa);
                    String vozName = ejercicioName;
                    // The spoken text is the pause string directly followed by the current
                    // exercise name.
                    ttsManager.initQueue(vozPausa + vozName);
                }
                Intent detail = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
                // finish() removes this screen from the back stack, so the pause screen replaces
                // it instead of stacking on top of it.
                finish();
            }
        });

//      Botón para ir a la pantalla a la pausa siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.pausa);
                    String vozName = ejercicioNext;
                    // Announces the next exercise, the same way the natural end of the countdown
                    // does in onCountdownFinish.
                    ttsManager.initQueue(vozPausa + vozName);
                }
                Intent detail = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cierre de actividad, elegir "cerrar aplicación" o "seleccionar otra rutina"

        ImageView iconoCerrar = (ImageView) findViewById(R.id.buttonClose);
        iconoCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the timer paused afterwards. Leaving through its
                // exit button also sets isCanceled.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView iconoShare = (ImageView) findViewById(R.id.buttonShare);
        iconoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // The chooser lets the user pick any app that accepts plain text to share the
                // store link.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite end as progress values
        // fall.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached. This is still in time, because their clicks
        // can only run once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

//      Lógica del temporizador

        long millisInFuture = this.duration * 1000; //Multiplicamos el valor de la variable "duracion" por 1000 y lo asginamos a la variable "millisInFuture", es para convertir segunds a milisegundos, ya que el temporizador toma este formato
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) { // Si el temporizador no está pausado ni cancelado
                    // Integer division truncates, so 39,950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante del temporizador
                } else {
                    cancel(); // Si el temporizador está pausado o cancelado, paramos el temporizador
                }
            }

            public void onFinish() {
                // If onFinish still fires after a pause or cancel, this return keeps the activity
                // from advancing.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for user input.
        countDownTimer.start(); // Iniciamos el temporizador

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even if the timer is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, Back never closes the activity directly. It only opens the
        // close dialog and pauses the countdown.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Resets the bar, plays the whistle if "pito" (default true) allows it, announces the next
     * exercise, and replaces this screen with Pause_15 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String vozPausa = getResources().getString(R.string.pausa);
            String vozName = ejercicioNext;
            ttsManager.initQueue(vozPausa + vozName);
        }
        Intent detail = new Intent(this, Pause_15.class);
        startActivity(detail);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Shows the dialog as soon as it is constructed. Its buttons either just dismiss it or quit to
     * Clase15Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by the background or the close icon leaves isPaused true, so the user
            // must press Continue to resume.
            dialog.setCancelable(true); //Able to cancel by clicking the background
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
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Finishing comes first. startActivity still works afterwards because it uses
                    // the application context and a new intent.
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The timer resumes when the screen's own Continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

//    Banner inferior
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the ad library.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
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
        // The null checks only matter if the banner lookup in onCreate did not find the view.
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
        // Cancels the timer so its ticks and onFinish do not reach views or start screens after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
