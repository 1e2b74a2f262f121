/*
 * Runs one timed exercise of a workout sequence. It loads the exercise's name, description and
 * asset GIF, shows them in a shared exercise layout, and counts down 35 seconds with a progress
 * bar and spoken cues. The isPaused and isCanceled flags are shared by every button and both
 * countdown timers: pausing only sets a flag, the next tick cancels the timer, and timeRemaining
 * keeps the last value so the play button can start a fresh timer from there. When the countdown
 * ends, or an arrow is pressed, the activity announces the target, opens Pause_4 or Pause_5 and
 * finishes itself. Leaving goes through a confirmation dialog that clears the task and starts
 * Clase6Nivel2Entreno23.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Takes all its exercise data from resources and constants in onCreate; nothing is read from the
 * launching Intent.
 */
public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice each time the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //barra de progreso + temporizador
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, written by whichever countdown timer is currently running.
     */
    private TextView textView;

    // Voz
    private TTSManager ttsManager = null;

    /**
     * The five ejercicio strings are set once in onCreate; the name and the next exercise are also
     * used later to build spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving to Pause_5 by the right arrow or when the
     * countdown ends.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Total length in seconds; it is also the base of the progress divisor, so the bar starts at
     * 100 whatever value is set here.
     */
    private int duration;  //temporizador
    /**
     * Set by every pausing action; while true, the next timer tick cancels the timer and onFinish
     * does nothing. Only the play button clears it.
     */
    private boolean isPaused = false; //oboolean stop
    /**
     * Holds the current timer so the play button and onDestroy can cancel it; the play button
     * replaces it with a new instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by the arrows or the exit dialog, so a timer still ticking cannot call
     * onCountdownFinish and open a second screen. The play button resets it to false.
     */
    private boolean isCanceled = false; // timer cancel
    /**
     * Milliseconds left at the last running tick; it starts at 0 and is the length of the timer
     * the play button creates.
     */
    private long timeRemaining = 0; // Temporizador


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //desactiva el modo horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //    ##### INFO CLASE #################################################
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the exercise first; only the flag is set, so the timer stops at
        // its next tick.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //pausa el ejercicio
                gifImageView.stopAnimation();
                isPaused = true;

                //abre el Dialog info-clases
                new DialogInfoClases6Nivel2Entreno23(MainActivity4.this);
            }
        });
        // ################################################################

        //    #################  ESTAS VARIABLES SIRVEN PARA LA ACTIVIDAD ################3
        // nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z38);

        // descripcion del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z38);

        //gif
        ejercicioGif = "z38.gif";

        //video del ejercicio
        ejercicioVideo = "8XToAM3I8YE";

        //ejercicio siguiente del ejercicio
        ejercicioNext = getResources().getString(R.string.z39);

        // ############################################################


        // ############ AQUI EMPIEZA EL EJERCICIO #######################33
        //oculta las herramientas que no se usan (activity_ejercicio)
        ejer11 = findViewById(R.id.ejer11);
        // Hides the tool icons this exercise does not use in the shared layout.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //cambiar el banner del InfoLayout (activity_ejercicio)
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //cambiar el titulo del TitleLayout (activity_ejercicio)
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName); // Titulo del ejercicio definido al principio del programa

        // Referencia al elemento GifImageView del layout de la actividad

        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el gif desde la carpeta assets
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
            // cannot be read, the IOException is swallowed, the view stays empty and the timer
            // still runs.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin gif si no se puede leer
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        //abre la informacion del ejercicio
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF file name and video id as
        // extras "titulo", "desc", "gif" and "video". The exercise is paused first and stays
        // paused on return until play is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pause el ejercicio
                gifImageView.stopAnimation();
                isPaused = true;

                //abre la actividad DetailActivityClases
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });
        // ######################################

        //configuracion de sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //cambia la duracion del temporizador (activity_ejercicio)
        duration = Integer.parseInt("35");  //tiempo en segundos

        //admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();


        //boton play, comenzar el entrenamiento (activity_ejercicio)
        ImageView continue_workout = findViewById(R.id.continuar);
        continue_workout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the press while the exercise is running, so repeated taps cannot start a
                // second parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer before replacing it, in case it has not yet reached the
                // tick where it cancels itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //reanuda la cuenta regresiva
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Actualizar el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end while paused or left must not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();

                // Anuncia la reanudacion
                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter); // string from xml
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //boton de pausa, pausar el entrenamiento (activity_ejercicio)
        ImageView pause_workout = findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets the flag. The running timer cancels itself on its
        // next tick, and timeRemaining keeps the last value for resuming.
        pause_workout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pause el ejercicio
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause); // string from xml
                    ttsManager.initQueue(pause);
                }

                isPaused = true;

            }
        });

        //boton de pausa, abre la actividad del Ejercicio Anterior (activity_ejercicio)
        ImageView pause_left = findViewById(R.id.left);
        // Opens Pause_4 with no transition animation and finishes this activity, so this screen is
        // not kept to return to.
        pause_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pausa el temporizador
                isPaused = true;
                // isCanceled blocks both onTick and onFinish of the running timer, which finish()
                // does not stop immediately; onDestroy cancels it later.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                String pausa = getResources().getString(R.string.pausa);
                // The spoken text is the "pausa" string followed directly by the exercise name,
                // with no separator added here.
                pausa += ejercicioName; // añade el string ejercicioName
                ttsManager.initQueue(pausa);
                }

                // abre la activity Pause_4
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton de pausa, abre la actividad del Siguiente Ejercicio (activity_ejercicio)
        ImageView pause_right = findViewById(R.id.right);
        // Works like the left arrow, but it announces the following exercise and opens Pause_5,
        // the same screen a finished countdown opens.
        pause_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pausa el temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                String pausa = getResources().getString(R.string.pausa);
                pausa += ejercicioNext; //añade el string ejercicioNext
                ttsManager.initQueue(pausa);
                }

                // abre la activity Pause_5
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar el entrenamiento (activity_ejercicio)
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pause el ejercicio
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                // The DialogCerrarRutina constructor builds and shows the dialog itself, so the
                // instance above is not used afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir el entrenamiento (activity_ejercicio)
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //pause el ejercicio
                gifImageView.stopAnimation();
                isPaused = true;

                //abre el Dialog Share
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // #############   TIMER ######################3
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so it empties from the other side as progress falls.
        progressBar.setRotation(180); //cambiar de direccion la progresbar (android:rotation="ANGULO")
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        // The button listeners above use the TTS manager only when clicked, after onCreate has set
        // it. Creating it before the timer starts lets onCountdownFinish speak.
        ttsManager.init(MainActivity4.this);

        // Temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Actualizar el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect; timeRemaining
                    // keeps the last running value.
                    cancel();

                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }

        }.start();

        //  ################################ ########################

    }// Fin del método onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; it does not change
        // isPaused or the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //  ##############################################
    @Override
    public void onBackPressed() {

        //pause el ejercicio
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        // Back does not call super, so it never closes the screen directly. Like the close button,
        // it shows the exit dialog and pauses the exercise.
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Confirmation dialog for leaving the workout, built and shown entirely in its constructor. As
     * an inner class it reaches the activity's isCanceled, finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it like
            // "continuar". On every path except "salir" the exercise stays paused until play is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled before leaving so it cannot trigger
                    // onCountdownFinish. finishAffinity closes this activity and those below it in
                    // the task, then Clase6Nivel2Entreno23 is started from the application
                    // context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));

                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    // Maneja la finalización del temporizador
    private void onCountdownFinish() {
        // Termina el entrenamiento actual
        progressBar.setProgress(0);

        // Pita al terminar
        if (sharedPref.getBoolean("pito", true)) {

            /* Play whoop_sound beep sound when timer is finish */
            SoundPool.playWhistle(getApplicationContext());

        }

        //   ###### AGREGA UNA VOZ PARA EL SIGUIENTE EJERCICIO
        if (sharedPref.getBoolean("voz", true)) {
            // Reached only from a timer's onFinish with both flags false, after the bar is zeroed
            // and the whistle plays if "pito" allows it. The announcement names the next exercise,
            // the same text the right arrow speaks.
            String pausa = getResources().getString(R.string.pausa);
            pausa += ejercicioNext; // añade el string ejercicioNext
            ttsManager.initQueue(pausa);

        }
        //   ###### ###### ###### ###### ###### ###### ###### #######

        // Inicia la actividad para el siguiente entrenamiento
        Intent intent = new Intent(this, Pause_5.class);
        // Moves to Pause_5 with no animation and finishes, so a finished countdown and the right
        // arrow lead to the same screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
        // Resumes the banner with the activity, and onPause pauses it; the null checks cover the
        // banner field before anything is assigned to it.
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
        // Cancelling here keeps timer callbacks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
