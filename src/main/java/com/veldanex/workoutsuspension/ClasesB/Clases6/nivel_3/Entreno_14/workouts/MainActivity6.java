/*
 * Runs one timed exercise screen of a suspension-training session. It shows the exercise name, a
 * GIF loaded from assets and a 40-second countdown with a progress bar, and can speak cues through
 * TTSManager. Countdown timers read the shared isPaused and isCanceled flags on every tick, so
 * buttons stop a timer by setting flags rather than cancelling it themselves. When the countdown
 * ends, or the user taps next, the screen moves to Pause_7; the previous button moves to Pause_6,
 * and each move finishes this activity. A bottom AdMob banner follows the activity lifecycle, and
 * a close dialog can leave the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    //DEFINIR
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 40 in onCreate; it sets the first timer's span (duration
     * * 1000 ms) and the divisor of the progress formula.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts the exercise; a tick that sees it true cancels its
     * timer, and onFinish then does not advance, so this flag is how pausing happens.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves for another screen or exits the routine, so a timer still scheduled
     * cannot call onCountdownFinish and open a second screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the start button builds a fresh timer from this
     * value so the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;

    //DATOS EJERCICIOS
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name of the following exercise, spoken when moving forward or when time runs out.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    //ADMOB
    private AdView mBottomBanner;

    //DEFINIR SERVICIOS DE GOOGLE
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation cannot recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO DEL EJERCICIO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the screen paused, so the running timer cancels itself on its
        // next tick; the user resumes with the start button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno14(MainActivity6.this);
            }
        });

        //CARGAR DATOS DE CADA EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // The GIF name is opened from assets below and, with the video id, is forwarded to the
        // detail screen.
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Thumbnails ejer11 to ejer15 are hidden for this exercise; the other thumbnails in the
        // shared layout stay visible.
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        //NOMBRE DE EJERCICIOS
        ImageView imageViewimagen = findViewById(R.id.image);
        imageViewimagen.setImageResource(R.drawable.clases_b_06);

        TextView titulos = findViewById(R.id.titulo);
        titulos.setText(ejercicioName);

        //GIF DE EJERCICIOS
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //EJERCICIO ACTUAL
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory first; on an
            // IOException no animation is set and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //INFO DE CADA EJERCICIO PASANDO LOS DATOS A ACTIVITYDETAIL
        final String titu = ejercicioName;
        // Final local copies let the anonymous listener below capture these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //EJERCICIOS PROXIMOS
        ImageView imageViewEjer6 = findViewById(R.id.ejer6);
        imageViewEjer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonSalveInfo = findViewById(R.id.info);
        buttonSalveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one, which stays alive and paused until
                // the user returns.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds for this exercise.
        duration = Integer.parseInt("40");

        /*
		ADMOB - BANNER INFERIOR
		 */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // BOTON PARA EMPEZAR O CONTINUAR
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause; while a timer is running, the tap is ignored, so two
                // countdowns never drive the views at once.
                if (!isPaused) return;
                // Empieza animacion
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer may not have reached its next tick yet, so it is cancelled
                // before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Empieza/Continuar con el temporizador y matar tiempo
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Ticks come every 100 ms and show whole seconds left; progress is millis /
                    // (duration * 10), so 20000 ms left with duration 40 gives 20000 / 400 = 50,
                    // falling from 100 to 0 over the exercise.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el contador si paused o canceled son verdaderos
                        }
                    }
                    // Only an uninterrupted countdown moves on to the next screen.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Si presionas continuar // Y leer texto en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice cues play unless the "voz" preference is false, and its default is
                    // true.
                    String msj = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msj);
                }
            }
        });

        //BOTON PARA PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //STOP GIF
                gifImageView.stopAnimation();

                //PAUSA DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //PREPARAR LA PAUSA CON VOZ
                    String msj = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msj);
                }

                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last value shown.
                isPaused = true;

            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la cuenta regresiva
                isPaused = true;
                // Both flags are set so the timer stops on its next tick and onFinish cannot also
                // open Pause_7.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String msj = getResources().getString(R.string.pausa);
                    // The spoken text is the pause prefix followed directly by the current
                    // exercise name.
                    msj += ejercicioName;
                    ttsManager.initQueue(msj);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch instant, and finish removes
                // this screen so Back does not return to a stopped countdown.
                overridePendingTransition(0, 0);
                finish();

            }
        });




        //BOTON NEXT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la cuenta regresiva
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String msj = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise, the same text spoken when time
                    // runs out.
                    msj += ejercicioNext;
                    ttsManager.initQueue(msj);
                }

                // Forward leads to Pause_7, the same screen reached when the countdown ends.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //BOTON CERRAR
        final ImageView returnBtn = findViewById(R.id.buttonClose);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirmation dialog and pauses the countdown behind it; the countdown
                // stays paused if the user dismisses the dialog.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        final ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Boton share
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text store listing address through the system chooser.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it drains as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is ready before any listener can use it, because clicks are delivered only after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Definir el temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Uses the same tick logic as the resume timer, but this first timer runs the full
            // duration * 1000 = 40000 ms.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el contador si pausó o se canceló es verdadero
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Empieza la cuenta regresiva
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, for example after the
        // detail screen closes; the countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same close dialog and pauses the countdown, just
     * like the close button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave a small value before the timer finishes.
        progressBar.setProgress(0);// Resetear el progreso a 0 al final
        //CONFIGURACION DE SONIDO DEL PITO
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference is false.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            //PREPARAR LA PAUSA CON VOZ
            String msj = getResources().getString(R.string.pausa) + ejercicioNext;
            // Announces the next exercise before moving to the pause screen.
            ttsManager.initQueue(msj);
        }

        //SI ATERMINA EL TIEMPO PASA DE UNA ACTIVITT A OTRA
        Intent intent = new Intent(this, Pause_7.class);
        // The screen switches without animation, and this activity finishes so the completed
        // exercise is not kept in the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*
    ADMOB METHODS
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device, so that device receives test ads; the request
        // is loaded into the banner before the listener is attached.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)  //TEST BANNER
                .build();

        //Cargar AdView con el adRequest configurado y el DEVICE_ID
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events have no effect on the exercise.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Builds and shows a custom close dialog inside its constructor; callers create it with new
     * and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back dismisses it like the
            // continue button does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //CERRAR
            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // if button is clicked, leave the routine
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so a timer still scheduled cannot advance to
                    // Pause_7 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // Clase6Nivel3Entreno14 then starts as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; it stays paused until the start
                    // button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity, which stops ad refreshes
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
        // Cancels the timer so no tick or finish callback reaches views or starts screens after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
