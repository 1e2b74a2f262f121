/*
 * Runs a 40-second rest screen before the next exercise. It shows that exercise's name and looping
 * GIF, a banner ad, a countdown text and a progress bar. A CountDownTimer ticks every 100 ms,
 * writing whole seconds and a 0–100 progress value and saving the milliseconds left; when it ends,
 * it optionally whistles and speaks the exercise name, then opens MainActivity9. The fields
 * isPaused and isCanceled are shared by every button: pause, info, share, close and back set
 * isPaused so the next tick cancels the timer, and continue builds a new timer from the saved
 * remainder. The left and right buttons set both flags and jump straight to MainActivity8 or
 * MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Test-device id handed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set once in onCreate; it sets the timer length and is also the
     * divisor that scales both timers' progress to 0–100.
     */
    private int duration;

    //Instanciamos el TTSManager, manejador del TextToSpeech
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and cleared only by continue; the
     * timer is not stopped at once but cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit actions so a timer still pending after navigation neither
     * ticks nor finishes into MainActivity9.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick; ticks skip the write once paused, so
     * this holds the time left at the moment of pausing, and continue restarts from it.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref ;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;

    String ejercicioGif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Fijamos la orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Definimos la resource layout del activity
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and sets isPaused before opening the plan's info dialog, so
        // the countdown halts until continue is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(Pause_9.this);
            }
        });

        //nombres ejercicios
        ejercicio0Name = getResources().getString(R.string.z55);
        // ejercicioName is used for the title, the finish announcement and the right button, while
        // ejercicio0Name is only spoken when going back to the previous exercise.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);

        //nombre gif
        ejercicioGif = "z64.gif";

        //url video youtube
        ejercicioVideo = "kJTcAzsC1Go";

        // titulo ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView =  findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view; an IOException is swallowed, so a
        // missing asset leaves the view without animation while the rest of the screen still
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        }
        catch (IOException ex){}

        //imagen
        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) but paints every visible pixel in the red
        // colour resource.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF asset name and video id under the keys titulo,
                // desc, gif and video; the timer stays paused after returning until continue is
                // pressed.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1 );
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, because setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de la pausa en segundos
        final String timer = "40";
        // "40" parses to 40, so the first timer runs 40 × 1000 = 40,000 ms.
        duration = Integer.parseInt(timer);

        //Instanciamos el progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains from 100 to 0.
        progressBar.setRotation(180);

        //Instanciamos el contador
        textView = findViewById(R.id.timer);

        //Instanciamos el TTSManager
        ttsManager = new TTSManager();

        //inicializamos el TTSManager
        ttsManager.init(this);

        //Creamos un nuevo CountDownTimer (temporizador)
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            //Cada 0,1 segundos imprimimos el progreso en el ProgressBar y el tiempo en el TextView.
            public void onTick(long millisUntilFinished) {

                // Pausing works here: once either flag is set the timer cancels itself and leaves
                // textView, the bar and timeRemaining untouched.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division floors, so 12,345 ms shows as "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Configuramos el progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The progress above is millisUntilFinished / (duration × 10), which is ms /
                    // 400 for 40 s: 40,000 gives 100, 20,000 gives 50 and 399 gives 0.
                    progressBar.setProgress(progress);

                    //Guardamos tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after pausing or navigating, so the screen
                // does not jump ahead.
                if (isPaused || isCanceled) return;
                //Al finalizar el tiempo limpiaremos/reiniciaremos el progress bar y
                // ejecutaremos el TTS.

                //silbato final
                if (sharedPref.getBoolean("pito", true)){
                    // The whistle plays unless the "pito" preference has been set to false; an
                    // unset key counts as true.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //voz TTS nombre ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    final String arranca = ejercicioName;
                    // The upcoming exercise's name goes to TTSManager.initQueue only while the
                    // "voz" preference is true or unset.
                    ttsManager.initQueue(arranca);
                }

                //reset progressbar
                progressBar.setProgress(0);

                //llamar siguiente serie
                // Start Activity
                final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those beneath it in the task with the
                // same affinity, so back from MainActivity9 does not return to this rest screen;
                // the zero transition avoids animation.
                finishAffinity();
            }
        }.start();

        // Función botón cerrar
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                // Close shows the exit dialog and pauses; dismissing that dialog does not resume
                // the timer, which needs the continue button.
                new DialogCerrarRutina (Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Función botón Share
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND); sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Creamos el Listener del botón continuar
        final ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v) {
                // Ignored while the timer is running, which keeps a second timer from being
                // started on top of the first.
                if (!isPaused) return;
                // Definimos la acción a realizar
                //Reacticvamos la voz TTS

                if (sharedPref.getBoolean("voz", true)){
                    final String continuar= getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(continuar);
                }

                //Activamos la reproducción del gif
                gifImageView.startAnimation();

                //Reactivamos el temporizador
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;

                // Relanzamos el CountDownTimer
                long timeleft = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so only one can ever tick or finish.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, but progress still divides by
                // the full duration, so the bar continues at the same point: 15,000 ms left gives
                // 15,000 / 400 = 37.
                countDownTimer = new CountDownTimer(timeleft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Configuramos el progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Guardamos tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle and name, reset
                        // the bar, open MainActivity9 and clear the task.
                        if (isPaused || isCanceled) return;
                        //voz TTS
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String arranca = ejercicioName;
                            ttsManager.initQueue(arranca);
                        }

                        //reset progressbar
                        progressBar.setProgress(0);

                        //llamar siguiente ejercicio
                        // Start Activity
                        final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Creamos el Listener del botón Pause
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v) {

                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer stops on its next tick, and "pause"
                // is spoken if voice is enabled.
                isPaused = true;

                //voz TTS
                if (sharedPref.getBoolean("voz", true)){
                    final String pause= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Creamos el Listener del botón retroceder
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes any pending tick cancel the timer and keeps its finish
                // from also opening MainActivity9 after this jump.
                isCanceled = true;

                //voz TTS
                if (sharedPref.getBoolean("voz", true)){
                    final String arranca2 = ejercicio0Name;
                    ttsManager.initQueue(arranca2);
                }


                // Start Activity
                final Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this rest screen is removed from the
                // stack.
                finish();

            }
        });

        // Creamos el Listener del botón adelantar
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //voz TTS
                if (sharedPref.getBoolean("voz", true)){
                    final String arranca2 = ejercicioName;
                    ttsManager.initQueue(arranca2);
                }



                // Start Activity
                final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skipping ahead goes to the same MainActivity9 that the timer would open, without
                // waiting for it.
                finish();


            }
        });

    }

    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible, even if the countdown is still
        // paused.
        super.onStart();

        //Iniciamos la reproducción del gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //Pausamos la reproducción del Gif al ocultarse la activity
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina (Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog, so creating an instance is the whole
     * call; its listeners change the outer activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like the X and continue buttons,
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the run cancelled so the timer cannot navigate, finishes this
                    // screen and opens the plan's Clase6Nivel2Entreno11 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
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

    //publicidad
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null){
            // Forwards the resume to the ad view when the banner was found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            // Forwards the pause to the ad view when the banner was found.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest timer so no tick or finish runs after the activity is gone; any
        // earlier timer was already cancelled by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null){
            // Releases the ad view last, after the timer is cancelled.
            mBottomBanner.destroy();
        }
    }
}
