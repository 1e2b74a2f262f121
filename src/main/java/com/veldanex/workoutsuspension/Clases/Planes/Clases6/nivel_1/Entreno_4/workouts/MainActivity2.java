/*
 * Runs one timed exercise screen: it shows the exercise's name, animated gif and image, then
 * counts down 20 seconds in 100 ms ticks, updating a number and a progress bar. The timer
 * callbacks and every button share the isPaused and isCanceled flags: buttons set them, and a
 * running timer cancels itself on its next tick once either is true. Resuming rebuilds the timer
 * from timeRemaining, which each tick stores. When the time ends, or the right arrow is pressed,
 * the screen moves to Pause_3; the left arrow moves to Pause_2. Voice prompts and the whistle
 * depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data assigned in onCreate; ejercicioNext is the name spoken when announcing the
     * following step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * True while the timer and animation should be stopped; the pause, info, share, close and back
     * actions set it, and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a pending onFinish does not start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick; the resume button starts a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets both the initial countdown (duration * 1000 ms) and the
     * progress divisor.
     */
    private int duration;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Bloquear orientación vertical (portrait).
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Boton Info Dialog Clase Principal

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the gif and flags a pause so the countdown cancels
        // itself on its next tick.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the construction is needed; the instance is not kept.
                DialogInfoClases6Nivel1Entreno4 dialogInfo = new DialogInfoClases6Nivel1Entreno4(MainActivity2.this);
            }
        });


        // DATOS DEL EJERCICIO

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif  = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF
        gifImageView =(GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory before handing it to the view; if the asset cannot
        // be read, the exception is caught and setup continues without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // Datos para la pantalla de detalle

        final String title       = ejercicioName;
        final String description = ejercicioDesc;
        final String gif         = ejercicioGif;
        final String video       = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Before opening the detail screen, the countdown is paused so time does not run out while
        // the user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds gives a countdown of 20000 ms and a progress divisor of 200.
        duration = Integer.parseInt("20"); // Duración del ejercicio en segundos.


        // ADMOB BOTTOM BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ///////////// INICIO CONTADOR

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a pause is in effect, so tapping it while counting cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused =false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // A cancelled timer may still exist; cancelling it again before replacing it keeps
                // a single timer driving the display and onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Inicializar
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    // Same tick logic as the initial timer in onCreate, so a resumed countdown
                    // behaves identically.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Comprobar, si esta pausado.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Mostrar la cuenta atras en el textvView.
                            textView.setText("" + millisUntilFinished / 1000);

                            //Establecer progreso.
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);

                            // Actualizar variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice feedback defaults to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(messageToSpeak);
                }
            }
        });


        ///////////// PAUSAR SERIE

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only stops the animation and sets the flag; the running timer notices
                // the flag and cancels itself on its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(messageToSpeak);
                }
                isPaused = true;
            }
        });

        ///////////// BOTON IR A ENTRENO ANTERIOR

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so that neither running timer callback does
                // anything while the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String title = ejercicioName;
                    // Spoken text is the pause string followed directly by this exercise's name.
                    ttsManager.initQueue(message + title);
                }
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Passing 0 for both animations switches to the next screen with no transition.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so returning from Pause_2
                // does not land here.
                finish();
            }
        });


        ///////////// BOTON IR A ENTRENO SIGUIENTE

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same exit sequence as the left arrow, but it announces and opens the following
                // step, matching what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(message + next);
                }
                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Close para cerrar clase
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown first; the pause flag then stops the countdown while the user
        // chooses.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of a store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // CRONOMETRO

        // Obtener referencia de progressBar y establecer rotacion de 180.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it shrinks toward
        // that side as time runs down.
        progressBar.setRotation(180);

        // Obtener referencia de textView.
        textView = (TextView) findViewById(R.id.timer);

        // Created near the end of onCreate, but the listeners above only touch ttsManager when
        // clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // En número de milisegundos para la cuenta atras.
        long millisInFuture = duration * 1000 ;

        // El intervalo de tiempo de la cuenta atras.
        long countDownInterval = 100;   // 0,1 segundos en milisegundos.


        // Inicializar
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            // Tick handler: once a pause or cancel is flagged it stops the timer instead of
            // updating, leaving timeRemaining at the last shown value.
            @Override
            public void onTick(long millisUntilFinished) {
                // Comprobar, si esta pausado.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Mostrar la cuenta atras en el textvView.
                    textView.setText("" + millisUntilFinished / 1000);

                    //Establecer progreso.
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(i);

                    // Actualizar variable
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer that still reaches its end must not navigate away.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted each time the activity becomes visible, even if a pause is in
        // effect.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the workout; creating an instance builds and shows it at
     * once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Crear un nuevo dialogo.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and "continue" button only dismiss the dialog; isPaused stays true,
            // so the countdown stays stopped until the resume button is tapped.
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Stops the timer from acting before the activity stack is cleared.
                            isCanceled = true;

                            dialog.dismiss();
                            // Finishes this activity and those below it in the same task, then
                            // opens the workout's main screen as the new entry point.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                        }
                    }
            );

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Mostrar el dialogo en la pantalla
            dialog.show();
        }
    }


    // Actualizar botón Atrás.
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches its end with neither flag set: it empties the bar, plays the
     * whistle and voice prompt when their preferences allow (both default to on), then moves to
     * Pause_3 without animation and finishes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(message + next);
        }

        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //////////////// ADMOB


    private void setUpBottomBanner() {


        // Builds a request that also registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        final AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish callback reaches views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
