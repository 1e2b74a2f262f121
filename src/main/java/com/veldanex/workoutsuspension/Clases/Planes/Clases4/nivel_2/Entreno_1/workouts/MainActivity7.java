/*
 * Runs one timed exercise of a workout routine: it shows the exercise name and an animated GIF
 * from assets, counts 40 seconds down on a label and a progress bar, then opens the next pause
 * screen. The timers, the click handlers and onCountdownFinish share the isPaused and isCanceled
 * flags; controls that pause or leave the screen set them, and a tick cancels its own timer when
 * either is set. Resuming builds a new timer from timeRemaining, saved by the last unpaused tick.
 * Speech and whistle cues depend on default shared preferences, and a bottom ad banner follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private    ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds, fixed in onCreate; the timers divide by duration * 10 to map
     * remaining milliseconds to progress, so it must be non-zero before the first tick.
     */
    private int duration;

   /**
    * Checked by both timer callbacks: while true, the next tick cancels the running timer and
    * onFinish returns without acting. Only the resume button clears it.
    */
   private boolean isPaused = false;
   private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left and right buttons, exit dialog); it stops ticks and
     * suppresses onFinish like isPaused, and only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an unpaused tick; resuming starts a new timer from this
     * value. Example: paused at 15200 ms, the resumed timer counts 15200 ms down to zero.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner ;

    /**
     * Exercise name, description, GIF asset file name, video id and next exercise name, fixed in
     * onCreate and read later by the listeners and onCountdownFinish.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    // AdMob test device ID

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // progressBar, textView and ttsManager are only assigned near the end of this method, just
        // before the first timer starts; the listeners that use them cannot fire until onCreate
        // has returned.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause so the timer cancels itself on its next tick;
                // the info dialog is created for its constructor's effect and the local is not
                // used again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno1 dialogo6 = new DialogInfoClases4Nivel2Entreno1(MainActivity7.this);


            }
        });

        ejercicioName = this.getResources().getString(R.string.z102);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z102);
        ejercicioGif="z102.gif";
        ejercicioVideo="qWGC6RQJqGk";
        ejercicioNext = this.getResources().getString(R.string.z37);

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_04);

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array, the form GifImageView takes, and the
        // animation starts immediately.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise fields, captured by the detail listener below and sent as
        // intent extras.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final  String video=ejercicioVideo;

        ImageView materialEjercicio = (ImageView) findViewById(R.id.ejer7);
        materialEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoDetalles = (LinearLayout) findViewById(R.id.info);
        infoDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens with the countdown paused; after returning, only the
                // continue button restarts it from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        // Default preferences supply the "voz" and "pito" flags that gate speech and the whistle;
        // a missing flag is read as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40; the first timer therefore runs 40 * 1000 = 40000 ms.
        String dur = "40";
        int duracion = (Integer.parseInt(dur));

        duration = duracion;

        // Banner is loaded here, then paused, resumed and destroyed by the lifecycle methods
        // below.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar animacion
        ImageView buttonReanudar = (ImageView) findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so a running countdown cannot be doubled by tapping
                // continue.
                if (!isPaused) return;
                // Reanudar animación y temporizador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar temporizador
                long millisInFuture = timeRemaining; // time remaining from previous timer
                // The previous timer is cancelled before replacement; a paused tick may have
                // stopped it already, but if none has arrived since the pause it is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds rounded down: 12999 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 10000 ms
                            // gives 25 and anything under 400 ms gives 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save time remaining
                        } else {
                            // Once cancelled on a paused or cancelled tick this timer never
                            // restarts; the resume button always creates a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guard so a timer that runs out while paused or after the screen was left
                        // cannot open the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken resume cue, only when the "voz" preference is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter =  getResources().getString(R.string.sn_weiter);
                    String textToSpeak = weiter;
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        // Pausar animacion
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause =  getResources().getString(R.string.sn_pause);
                    String textToSpeak = pause;
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;


            }
        });




        // Volver al ejercicio anterior
        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
         buttonIzquierda.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isCanceled is set together with isPaused, so any running timer stops on its next
            // tick. onFinish then cannot also open Pause_8 after this screen is replaced.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {

                String pausa =  getResources().getString(R.string.pausa);
                String textToSpeak = pausa + ejercicioName ;
                ttsManager.initQueue(textToSpeak);
            }

           // Calling finish() right after starting the pause screen drops this screen from the
           // back stack, and the zero transition swaps screens without animation.
           Intent pauseIntent = new Intent(MainActivity7.this, Pause_7.class);
           startActivity(pauseIntent);
           overridePendingTransition(0, 0);
           finish();
              }
          });


        // Pasar al ejercicio siguiente
        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
         buttonDerecha.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same stop sequence as the left button, but it speaks ejercicioNext and opens Pause_8
            // instead of Pause_7.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {

                String pausa =  getResources().getString(R.string.pausa);
                String textToSpeak = pausa + ejercicioNext ;
                ttsManager.initQueue(textToSpeak);
            }

           Intent pauseIntent = new Intent(MainActivity7.this, Pause_8.class);
           startActivity(pauseIntent);
           overridePendingTransition(0, 0);
           finish();
              }
          });


        // Close shows the exit dialog and pauses; the countdown continues only via the continue
        // button.
        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonCompartir = (ImageView) this.findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, leaving the exercise
                // paused for the user's return.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(intent, "Share with"));

                            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite visual direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created before the first timer so onCountdownFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // Iniciar temporizador
        long millisInFuture = duration * 1000; // duration in seconds
        // Initial timer over the full duration; its tick and finish logic matches the resume
        // timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save time remaining
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart(){ super.onStart();

        // Restarts the GIF whenever the screen becomes visible; neither the timer nor isPaused
        // changes here.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación aquí.
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {

        // Back shows the exit dialog instead of leaving and pauses the countdown, like the close
        // button.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Exit dialog built and shown entirely in its constructor. The close icon and continue button
     * only dismiss it, so the workout stays paused; the exit button ends the routine.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the dialog layout itself is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;


            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops a late onFinish from opening a pause screen; finishAffinity
                    // closes this activity and those below it sharing its affinity, then the
                    // routine screen Clase4Nivel2Entreno1 is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    // Metodo al finalizar temporizador
    private void onCountdownFinish() {

        // Called only from a timer's onFinish when neither flag is set; the bar is set to 0
        // because the last tick can leave it above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Whistle at the end of the exercise, only when the "pito" preference is on or unset.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa =  getResources().getString(R.string.pausa);
            String textToSpeak = pausa + ejercicioNext ;
            ttsManager.initQueue(textToSpeak);
        }

        // Same destination and speech as the right button, so finishing on time and skipping ahead
        // land on the same pause screen.
        Intent pauseIntent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        finish();

    }



    // Metodos Anuncios
    private void setUpBottomBanner() {

        // Ad request registered for the test device

        AdRequest testAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner with the request built above; both listener callbacks are empty, so
        // loading results do not affect the screen.
        mBottomBanner.loadAd(testAdRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {


            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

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
        // Cancelling here prevents further ticks from updating views after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
