/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and a looping
 * GIF read from assets, counts down 35 seconds with a progress bar and seconds label, and then
 * moves on to the next pause screen. A single CountDownTimer is shared with the continue button
 * through the isPaused, isCanceled and timeRemaining fields. Pausing works by setting a flag that
 * makes the running timer cancel itself on its next tick, and resuming builds a fresh timer from
 * the saved remaining time. Voice prompts and the whistle are played only when the "voz" and
 * "pito" preferences are on, and both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; both timers multiply it by 1000 for milliseconds and by 10 for
     * the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * When set, the next tick of whichever timer is running cancels that timer and onFinish does
     * nothing, so the countdown freezes at timeRemaining.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so any tick or finish still queued cannot start a second
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts from this value,
     * and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Freezes the countdown while the info dialog is open; only the continue button starts it
        // again.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(MainActivity2.this);
            }
        });

        //Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z15);
        // The values are copied into locals because the anonymous click listener below captures
        // them for the detail screen extras.
        String titu = ejercicioName;

        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        String des = ejercicioDesc;

        ejercicioGif = "z15.gif";
        String gifName = ejercicioGif;

        ejercicioVideo = "SzlE8B9SV6U";
        String videoId = ejercicioVideo;

        // Name of the following exercise; it is spoken with the pause phrase when moving forward,
        // both by the right arrow and when time runs out.
        ejercicioNext = getResources().getString(R.string.z78);

        //color
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Nombre de ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF animado
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifInputStream;
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation while the timer still works.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //LLEVAR A LA ACTIVIDAD CON EL DETALLE DEL EJERCICIO
        //Imagen de los iconos
        ImageView img2 = findViewById(R.id.ejer2);
        img2.setImageResource(R.drawable.ic_tool_8);

        //IR A LA CLASE DETAIL ACTIVITY CLASES
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown is still stopped on return
        // until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // <----Empieza el TIMER/PROGRESSBAR/CONTADOR----> //
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length: 35 seconds gives a starting time of 35000 ms and a progress
        // divisor of 350.
        duration = Integer.parseInt("35");

        // <----Publicidad----> //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton para iniciar el contador al presionar si ah sido pausado
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while already running, so repeated taps cannot start a second timer
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick rather than from the full duration; for
                // example, a pause at 20400 ms restarts at 20400 ms.
                long startTime = timeRemaining;
                // Cancels any earlier timer before the field is replaced, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34 and the final
                            // partial second shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time against the full duration: 35000 / 350 gives
                            // 100 and 17500 / 350 gives 50, so progress falls toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante para poder continuar
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against finishing after a pause or exit that came in after the
                        // last tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    //text to speech continuar
                    String pauseText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not cancel the timer directly; the running timer sees isPaused on its next
                // 100 ms tick and cancels itself, keeping timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //text to speech pausa
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                isPaused = true;
            }
        });

        // Boton para pasar a la pausa 2 (anterior)
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer cannot also fire
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //text to speech ejercicio actual
                    String descanso = getResources().getString(
                            R.string.pausa);
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(descanso + ejercicioActual);
                }
                // Going back opens Pause_2 and finishes this screen, so it is not left on the back
                // stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Para quitar la animacion
                finish();
            }
        });

        // Boton para pasar a la pausa 3(siguiente)
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the exercise the same way onCountdownFinish does, but without
                // the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //text to speech Siguiente ejercicio
                    String descanso = getResources().getString(
                            R.string.pausa);
                    String siguienteEjercicio = ejercicioNext;
                    ttsManager.initQueue(descanso + siguienteEjercicio);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Para quitar la animacion
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses here; the dialog decides whether the routine is left or the user
                // stays.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also pauses the countdown, which stays stopped after the chooser closes
                // until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Iniciar el ProgressBar en animado
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        // Iniciar el textviel en el tiempo
        textView = findViewById(R.id.timer);

        // <----Text To Voice manager---->
        ttsManager = new TTSManager();
        // Created after the click listeners are registered, but those listeners can only run once
        // onCreate has returned, by which point it is set.
        ttsManager.init(this);

        // <----Timer inicio----> //
        // Configurar y comenzar la cuenta regresiva
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same pause check as the resumed timer: a tick after a pause or exit cancels this
                // timer instead of updating the views.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guarda el tiempo restante para poder continuar
                }
            }

            @Override
            public void onFinish() {
                // Leaving or pausing just before the end means onFinish does not advance to the
                // next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }// Cierra el onCreate //

    // Método llamado al iniciar la actividad
    @Override
    protected void onStart() {
        // This runs whatever isPaused holds, so the GIF animates again on return from another
        // screen while the countdown stays stopped until continue.
        super.onStart();
        // Inicia la animación del GifImageView
        gifImageView.startAnimation();
    }

    // Método llamado al detener la actividad
    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del GifImageView
        gifImageView.stopAnimation();
    }

    // Método llamado al presionar el botón "Atrás"
    @Override
    public void onBackPressed() {
        // Does not call the superclass method, so Back never closes the screen directly; it pauses
        // and asks through the dialog instead.
        new DialogCerrarRutina(MainActivity2.this);
        // Detiene la animación del GifImageView
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set, which means the full time ran
     * out without a pause or exit.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays before the voice prompt is queued and before the next screen opens.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //text to speech Siguiente ejercicio
            String descanso = getResources().getString(
                    R.string.pausa);
            String siguienteEjercicio = ejercicioNext;
            ttsManager.initQueue(descanso + siguienteEjercicio);
        }

        // Time running out always moves forward to Pause_3, the same target as the right arrow.
        startActivity(new Intent(MainActivity2.this, Pause_3.class));
        overridePendingTransition(0, 0); //Para quitar la animacion
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate; the resume, pause and destroy callbacks below
     * manage it afterwards.
     */
    private void setUpBottomBanner() {

        // addTestDevice is deprecated in the ads library, which is why the warning is suppressed
        // on this local.
        @SuppressWarnings("deprecation")
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
     * Logic to determine if it's necessary to pause or resume the ads.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that come before the banner field has been set.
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
        // Cancelling here stops ticks from updating views or opening the next screen after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * Cuadro de dialogo al presionar atras
     */

    private class DialogCerrarRutina {

        /**
         * The object is never stored; building it shows the dialog, and its buttons act on the
         * outer activity's fields.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own drawing appear.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);


            //Cuadro dialogo cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Boton Salir y volver al plan
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the routine as abandoned so a timer that was still running cannot open
                    // a pause screen after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task before the plan screen
                    // is started, so Back from there does not return into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });

            //Boton continuar cerrando el cuadro de dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves isPaused set, so the countdown resumes only
                    // through the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
