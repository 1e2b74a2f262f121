/*
 * Runs a 40-second rest countdown between two exercises of a timed workout, showing the next
 * exercise's title and animated GIF and a draining progress bar. One CountDownTimer drives the
 * text and bar, and is replaced by a fresh timer built from the saved remaining time on each
 * resume. The shared flags isPaused and isCanceled let every button, dialog and the back key
 * freeze or abandon the countdown, because each tick and the finish callback check them first.
 * When time runs out, an optional whistle plays, the next exercise name is spoken if enabled, and
 * the task is replaced by MainActivity6. Bottom banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.DialogInfoClases16;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Stays in portrait, and its timers and listeners all read and write the fields below rather than
 * passing state between them.
 */
public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest, and cleared only by the continue button;
     * while true, a running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current, so that resuming and onDestroy can cancel it; resuming
     * swaps in a new instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the exit dialog; it stops a pending onFinish from also launching
     * MainActivity6 after the screen has already navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resuming restarts from here, so up to
     * one 100 ms tick of progress can be lost per pause.
     */
    private long timeRemaining = 0;

    //Intent Ejercicio 0 completamente
    String ejercicio0Name;

    //Intent Ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //For Portrait mode you can use SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16(Pause_6.this);
            }
        });

        //Intent Ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_13);
        // The title, the spoken name at the end of the rest, and the detail text all come from the
        // same string resource.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        //Titulo
        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen keeps running
        // with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Cambiando icono
        ImageView icono = (ImageView) findViewById(R.id.ejer6);
        // Recolors the sixth exercise icon of the routine strip to red to mark the current
        // position.
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen Fondo
        ImageView pic = (ImageView) findViewById(R.id.image);
        pic.setImageResource(R.drawable.clases_b_10);

        //Abrir detalle del ejercicio
        {
            // Copies into final locals so the anonymous click listener can capture them.
            final String titulo = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            LinearLayout layoutInfoEjercicio = (LinearLayout) findViewById(R.id.info);
            // Opening the detail screen only pauses; the countdown is not resumed on return until
            // the continue button is pressed.
            layoutInfoEjercicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });
        }

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Elementos
        final TextView textoS = (TextView) findViewById(R.id.textPausa);
        textoS.setText(R.string.preparate);
        // Reads the "pito" (whistle) and "voz" (voice) switches; both default to true when never
        // stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String durationString = "40";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that the shrinking progress value drains from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Sets up the text-to-speech helper that speaks the exercise name, pause and continue
        // prompts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Ajustar Progressbar
        final int dur = duration;
        // Milliseconds per percent of the bar: 40 * 1000 / 100 = 400, so dividing the remaining
        // time by it gives a 0–100 progress value.
        final int progressBarInterval = (dur * 1000 / 100);

        //Cuenta atras
        long timeInterval = dur * 1000;
        // Counts down 40 000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(timeInterval, 100) {
            public void onTick(long millisUntilFinished) {
                // A timer cannot be paused, so a paused or canceled state is handled by canceling
                // it here and keeping timeRemaining for a later restart.
                if (!isPaused && !isCanceled) {
                    // texto
                    textView.setText("" + millisUntilFinished / 1000);
                    // CreateProgressBar
                    int j = (int) (millisUntilFinished / progressBarInterval);
                    // For example, 20 000 ms left / 400 = 50, so the bar is half full.
                    progressBar.setProgress(j);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against advancing to the next exercise if the user paused or navigated
                // away as the timer expired.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                //progress bar bucar
                progressBar.setProgress(0);
                //cambiar de clase
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //Boton Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; dismissing it with continue or
                // close leaves it paused until the continue button is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the rest like the other interrupting actions and sends a
                // plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ////////////////////Botones Media Gallery//////////////////////////////

        //Boton Continuar
        ImageView playTimer = (ImageView) findViewById(R.id.continuar);
        playTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already running, so repeated taps cannot start extra timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioContinuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it immediately.
                isCanceled = false;

                //Reanudar Tiempo
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet reached a tick that would
                    // cancel it, because with the flags now cleared it would keep running next to
                    // the new one.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time but keeps the same 400 ms-per-percent
                // scale, so the bar continues from where it stopped, for example 12 300 ms gives
                // 30.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // texto
                            textView.setText("" + millisUntilFinished / 1000);
                            // CreateProgressBar
                            int j = (int) (millisUntilFinished / progressBarInterval);
                            progressBar.setProgress(j);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same completion path as the first timer, repeated here because this
                        // anonymous timer replaces it after a resume.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }

                        //progress bar bucar
                        progressBar.setProgress(0);
                        //cambiar de clase
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton Pausar
        ImageView pauseTimer = (ImageView) findViewById(R.id.pausa);
        pauseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it and cancels itself on its next
                // tick within 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioPausa);
                }
            }
        });

        //Boton Left
        ImageView leftTimer = (ImageView) findViewById(R.id.left);
        leftTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and its onFinish
                // return, so it cannot also start MainActivity6 after this jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back to the previous exercise announces that exercise's name, not the
                    // one this rest leads to.
                    String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike natural completion, skipping uses finish, which closes only this activity
                // and keeps the rest of the task.
                finish();
            }
        });

        //Boton Right
        ImageView rightTimer = (ImageView) findViewById(R.id.right);
        rightTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and goes straight to the next exercise, announcing it
                // as normal completion would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /////////////Anuncio lleno///////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Requests a new interstitial each time one is closed, so one is loading again for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Anuncio cerrado
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays only while the activity is visible; onStop halts it.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown and animation
        // like the close button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request tagged with DEVICE_ID and starts loading the interstitial, which is shown
     * later from the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, cancelable dialog whose exit button leaves the routine;
         * its close and continue buttons only dismiss it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own rounded shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //BOTÓN CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //BOTÓN SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the workout task and returns to the class overview screen, then shows
                    // the interstitial over it.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase16Activity.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Set after navigation so that any timer still pending cannot advance to the
                    // next exercise.
                    isCanceled = true;
                }
            });
            //BOTÓN CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Banner
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Loads the bottom banner with a request tagged with DEVICE_ID; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the banner is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so that it does not refresh in the
        // background.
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
        // Canceled here so that a timer left running cannot fire onFinish and start MainActivity6
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
