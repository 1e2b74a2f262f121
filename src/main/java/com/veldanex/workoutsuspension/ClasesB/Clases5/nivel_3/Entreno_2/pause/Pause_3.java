/*
 * Shows a 40-second get-ready countdown before the next exercise of a workout, with its name, a
 * looping gif and a bottom ad banner. When the countdown runs out, it plays a whistle and speaks
 * the next exercise's name if the preferences allow, then opens MainActivity3. isPaused,
 * isCanceled and timeRemaining are shared by the timer callbacks and the buttons. A button only
 * sets a flag, and the next tick sees the flag and cancels the timer. The continue button resumes
 * with a new timer built from timeRemaining, and the left and right buttons skip straight to the
 * previous or next screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name of the previous exercise, spoken only when the left button returns to MainActivity2.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It sets both the timer length and the progress divisor, so
     * changing it rescales both together.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * Set by every button that interrupts the countdown. Each tick checks it and cancels the
     * running timer, and onFinish checks it so a paused countdown never navigates.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the navigation buttons and the dialog's exit button so the old timer neither resumes
     * nor fires its hand-off after this screen is left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick; the continue button builds its new timer from this.
     * It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    //AdMob

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton info
        ImageView buttonInfoWorkout = findViewById(R.id.buttonInfoClases);
        buttonInfoWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener
                gifImageView.stopAnimation();
                isPaused = true; // Animacion

                // Abrir informacion
                DialogInfoClases5Nivel3Entreno2 dialogInfo = new DialogInfoClases5Nivel3Entreno2(Pause_3.this);

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks while the countdown is running are ignored, so continuing never starts a
                // second timer alongside the running one.
                if (!isPaused) return;

                // TTS---------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    // Voz: Continuar
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                // Inicia Gif
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Temporizador-----------------------------------------------
                long remainingTime = timeRemaining;

                // The previous timer is cancelled first so two timers never update the same views
                // or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from where the pause left off, ticking every 100 ms. For example, a
                // pause at 23,400 ms resumes a 23,400 ms timer, and its first ticks show 23.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Textview: Muestra segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            //Progressbar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The guard stops a timer that reaches its end after a pause or a
                        // navigation from also opening the exercise screen.
                        if (isPaused || isCanceled) return;

                        // Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        // Reinicia progressbar
                        progressBar.setProgress(0);


                        // Inicia ejercicio
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity and those below it in the task with
                        // the same affinity, so back from the exercise does not return here. The
                        // skip buttons use plain finish instead.
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Read here but used only by the left button, as the text spoken on going back.
        ejercicio0Name = getResources().getString(R.string.trx_15);

        // Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file name, loaded at creation and also passed to the detail screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Nombre
        TextView Nombre = findViewById(R.id.titulo);
        Nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Carga del gif desde assets
        byte[] gifData;

        try {
            // The whole gif asset is read into memory before it is handed to the view. If an
            // IOException occurs, the view gets no data and the rest of onCreate still runs.
            gifData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        // Ejercicio
        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise marker red with SRC_IN, so the colour replaces the icon's own colours
        // while keeping its shape.
        ejercicio3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de ejercicio
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Informacion del ejercicio
        String titulo = ejercicioName;
        String desc = ejercicioDesc;

        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener
                gifImageView.stopAnimation();
                // Opening the detail screen also pauses the countdown, and the user must press
                // continue when they come back.
                isPaused = true;

                //Abrir informacion de ejercicio
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);

                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Ejercicios adicionales
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ImageView ejercicio15 = findViewById(R.id.ejer15);

        // The extra exercise markers are hidden, since this routine does not use them.
        ejercicio11.setVisibility(View.GONE);
        ejercicio12.setVisibility(View.GONE);
        ejercicio13.setVisibility(View.GONE);
        ejercicio14.setVisibility(View.GONE);
        ejercicio15.setVisibility(View.GONE);

        //AdMob

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Textview: Pausa
        TextView Descanso = findViewById(R.id.textPausa);
        Descanso.setText(R.string.preparate);

        // Temporizador----------------------------------------------------
        //Obtener preferencias de Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtener tiempos de Entrenamiento
        final String tiempoPausa = ("40");
        // The pause length is fixed here rather than read from settings, and parseInt turns it
        // into 40.
        duration = Integer.parseInt(tiempoPausa);

        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it drains in the mirrored direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TTS----------
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Temporiza cuenta regresiva con funcion de pausa
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Textview: Muestra segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    //Progressbar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returns early when the countdown was interrupted, so only an uninterrupted
                // countdown reaches the hand-off below.
                if (isPaused || isCanceled) return;

                // Pitos
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Reinicia progressbar
                progressBar.setProgress(0);

                // Inicia ejercicio
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This is the same hand-off as the resume path: in both, the whistle and voice
                // each depend on their own preference.
                finishAffinity();


            }
        };

        countDownTimer.start();

        // Botón Cerrar -----------------------------------------------------
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Abre dialogo de cerrar
                new Pause_3.DialogCerrarRutina(Pause_3.this);

                // Detener animación
                gifImageView.stopAnimation();
                // Marking the countdown paused while the dialog is open means that dismissing the
                // dialog does not restart it. The continue button on the screen does that.
                isPaused = true;


            }
        });


        // Botón Compartir -------------------------------------------------
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener animación
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser opens so it does not run out
                // while the user is away.
                isPaused = true;

                // Compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        // Botón Pausa -------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener todo
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;

                // TTS---------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    // Voz: Pause
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });


        // Botón Izquierda -------------------------------------------------
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener todo
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                // Vuelve al ejercicio anterior
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so only this activity is
                // closed.
                finish();
            }
        });

        // Botón Derecha -------------------------------------------------
        ImageView buttonRigth = findViewById(R.id.right);
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener todo
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Inicia ejercicio
                Intent intent = new Intent(Pause_3.this, MainActivity3.class); // Entrenamiento
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    // Reiniciar animación de gif cuando reinicia Activity -----------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the activity becomes visible again, pairing with the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //Clase: Cuadro dialogo cerrar rutina ----------------------------
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the close-routine dialog in one go. Its exit button leaves the
         * routine, and its other two buttons only dismiss it and leave the countdown paused.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog mOptionsDialog;
            mOptionsDialog = new Dialog(ctx);
            mOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mOptionsDialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            mOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mOptionsDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botones de cuadro dialogo

            ImageView buttonCerrar = mOptionsDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = mOptionsDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = mOptionsDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mOptionsDialog.dismiss(); // Cierra dialogo

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cancelling first ensures the running or paused timer can never fire the
                    // hand-off to the exercise after the user has chosen to exit.
                    isCanceled = true;

                    mOptionsDialog.dismiss();
                    finish();

                    // Abrir Clase5Nivel3Entreno2
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class);
                    // Uses the application context because this activity has already been finished
                    // just above.
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mOptionsDialog.dismiss(); // Cierra dialogo

                }
            });


            mOptionsDialog.show(); // Muestra dialogo
        }

    }


    // Funcion de boton android evitar que se cierre rutina sin querer
    @Override
    public void onBackPressed() {

        // Abre dialogo cerrar rutina
        new Pause_3.DialogCerrarRutina(Pause_3.this);

        // Detener animación
        gifImageView.stopAnimation();
        isPaused = true;

    }


    // AdMob--------------------------------------

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before it is built and loaded into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });

    }


    // Pausar, reanudar y destruir publicidad ---------------------
    @Override
    public void onResume() {

        super.onResume();

        // Reanudar anuncio inferior
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausar anuncio inferior
        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here stops further ticks, so no callback touches the views or starts an
        // activity after this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destruir anuncio inferior
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

}
