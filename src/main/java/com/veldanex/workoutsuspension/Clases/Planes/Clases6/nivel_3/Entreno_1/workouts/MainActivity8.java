/*
 * Runs one timed exercise screen of a workout sequence: onCreate loads the exercise's name,
 * description, GIF asset and next-exercise name, wires the buttons, and starts a 40-second
 * countdown that updates a text timer and a progress bar. Two flags shared by every listener and
 * timer, isPaused and isCanceled, make a running timer cancel itself on its next tick and keep its
 * onFinish from moving on. The continue button rebuilds the timer from the last saved remaining
 * time, while pause, info, detail, share, exit and back all stop it by setting isPaused. When the
 * countdown ends, or the user steps left or right, the screen may whistle and speak, then opens
 * Pause_9 or Pause_8 and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, exit and back; while true, the next onTick of a running
     * timer cancels it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by the left or right arrows or the exit dialog; like isPaused it stops
     * ticks and blocks onFinish, and continue resets it to false.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // 1. Escribe aqui la duración del ejercicio en segundos
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    // 2. ASIGNA LOS NOMBRES DEL EJERCICIO ACTUAL Y EL SIGUIENTE
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // MANTENER ESTA ORIENTACION PARA ESTA ACTIVIDAD
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // SHOW THE ACTIVITY ENTREN
        setContentView(R.layout.activity_clase_ejercicio);


        // SHOW THE INFO CLASES DIALOG
        ImageView infoImage = (ImageView) findViewById(R.id.buttonInfoClases);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here means the countdown stops on its next tick and stays stopped after
                // the dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno1(MainActivity8.this);
            }
        });

        // 3. ESCRIBE EL NOMBRE EXACTO AL ACTUAL
        ejercicioName = getResources().getString(R.string.z37);

        // 4. ESCRIBE LA DESCRIPCION DEL EJERCICIO ACTUAL Y GIF QUE ES EL NUMERO DEL EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read below from the app's assets and also handed to the detail screen.
        ejercicioGif = "z37.gif";

        // 5. ESCRIBE EL CODIGO DE VIDEO DE YOUTUBE DEL EJERCICIO ACTUAL
        ejercicioVideo = "rOmAC7jScvU";

        // 6. ESCRIBE AQUI EL NOMBRE DEL SIGUIENTE EJERCICIO
        ejercicioNext = getResources().getString(R.string.z32);

        // 7. ESCRIBE EL NUMERO DEL EJERCICIO ACTUAL
        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        // 8. ESCRIBE EL NOMBRE DEL EJERCICIO ACTUAL
        TextView tNombre = (TextView)findViewById(R.id.titulo);
        tNombre.setText(ejercicioName);

        // SHOW GIF EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if opening or reading fails the
        // exception is swallowed and the view is left without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // 9. ESCRIBE EL NUMERO DE HERRAMIENTAS TOTALES si hay 2 solo 8
        ImageView ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);


        // Final locals hold the values as of this point so the anonymous listener below can pass
        // them as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The extras keys titulo, desc, gif and video are what the detail activity
                // receives.
                Intent abrir = new Intent(MainActivity8.this, DetailActivityClases.class);
                abrir.putExtra("titulo", titulo);
                abrir.putExtra("desc", desc);
                abrir.putExtra("gif", gif);
                abrir.putExtra("video", video);
                startActivity(abrir);
            }
        });

        // Default preferences hold the voz (speech) and pito (whistle) switches, both read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity8.this);

        // 10. ESCRIBE LA DURACION EN SEGUNDOS
        int number = Integer.parseInt("40");
        // Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10
        // for the progress divisor.
        duration = number;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // INICIALIZAR BOTON PREPARAR
        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled=false;

                // Cancels any earlier timer object before replacing the field, so onDestroy later
                // cancels the one that is current.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percent of the full duration still remaining: with
                            // duration 40 the divisor is 400, so 20000 ms left gives 50 and 40000
                            // ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never cancels the timer directly; the first tick that sees a
                            // flag set cancels it, leaving timeRemaining at the previous tick's
                            // value.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or cancel must not advance the
                        // workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // LEE UNA ORACION DE IR A SEGUIR - R.string.sn_weiter
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }

        });


        // INICIALIZAR BOTON PAUSA
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag; the running timer cancels itself on
                // its next tick, and timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                // LEE UNA ORACION DE PAUSA - R.string.sn_pause
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        // INICIALIZAR BOTON EJERCICIO ANTERIOR
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before navigating so the current timer neither keeps ticking
                // nor fires onCountdownFinish after this screen finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(continuar + "");
                }

                // Opens the pause screen before this exercise; finish removes this activity so
                // back does not return here, and the zero transition suppresses animation.
                Intent pause = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INICIALIZAR BOTON EJERCICIO SIGUIENTE
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise's name after the pausa phrase, the same words a
                    // finished countdown speaks.
                    String continuar = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(continuar + "");
                }

                // Same destination as a finished countdown, skipping whatever time is left.
                Intent pause = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // BOTON SALIR - advertencia de dialogo si quieres salir de la rutina
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                // The dialog opens before pausing; dismissing it with close or continue leaves the
                // timer stopped until the screen's continue button is pressed.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        // BOTON COMPARTIR
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){

                // Sharing pauses the workout the same way the pause button does, but without
                // speech.
                gifImageView.stopAnimation();
                isPaused=true;

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        // INICIALIZAR EL PROGRESBAR
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as the remaining
        // percentage drops.
        progressBar.setRotation(180);

        // INICIALIZAR EL TEXTO QUE CORRESPONDE AL TIEMPO
        textView = (TextView)findViewById(R.id.timer);
        // INICIALIZAR EL LECTOR DE VOZ
        ttsManager = new TTSManager();
        // The announcements in the listeners and in onCountdownFinish queue their phrases on this
        // manager.
        ttsManager.init(this);

        // SE EJECUTARA EL CODIGO MIENTRAS SE CUMPLA EL TIEMPO ASIGNADO EN NUMBER

        long duracion = duration * 1000;
        // First run of the countdown, 40000 ms with a tick every 100 ms for duration 40; its tick
        // and finish logic match the timer that continue builds.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }


    private void onCountdownFinish() {
        // Clears the bar, whistles if pito is on, speaks the next exercise if voz is on, then
        // replaces this screen with Pause_9.
        progressBar.setProgress(0);

        // SONIDO
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // LEE SGTE EJERCICIO
        if(sharedPref.getBoolean("voz", true)) {
            String prepare = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(prepare + "");
        }

        // ABRIR LA PAUSA ANTES DEL SIGUIENTE EJERCICIO
        Intent prepare = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(prepare);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Add device ID to test devices of the banner ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity lifecycle, and each call is skipped while
        // the banner field is null.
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
        // Cancelling here keeps a pending timer from calling onCountdownFinish on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Wrapper whose constructor alone builds and shows the exit confirmation; no instance is kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // isCanceled keeps the paused timer from ever advancing; finishAffinity closes
                    // this activity and those below it in the task before the Clase6Nivel3Entreno1
                    // screen starts.
                    isCanceled=true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; since isPaused stays true, the workout resumes only through
                    // the screen's continue button.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
}
