/*
 * A 40-second rest screen that runs before the next exercise. It shows that exercise's name and
 * GIF, then counts down on a text view and a reversed progress bar. When the count ends it plays a
 * whistle and speaks the exercise name, each only if its preference allows, and then opens
 * MainActivity4 in place of this task. The click handlers and the timer callbacks share the flags
 * isPaused and isCanceled. Pausing actions set a flag, the timer's next tick cancels it, and the
 * continue button builds a new timer from timeRemaining. Close and back open a confirmation
 * dialog, and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when the left button returns to MainActivity3; ejercicioName
     * is the title, the text spoken on moving forward and the title passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by the info, close, share, pause, back and navigation actions and cleared only by the
     * continue button; the timer callbacks read it to decide whether to stop.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;
    /**
     * Marks that the screen is being left rather than paused, so a pending tick cancels the timer
     * and onFinish does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; this becomes the length of
     * the timer that the continue button builds.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button only raises the flag, and the countdown stops at its next tick
                // because onTick sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(Pause_4.this);
            }
        });

        //obtener nombre ejercicio y descripción

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets as a whole byte array before being handed to the view; on
        // IOException the view stays without animation while the countdown still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView toImageView4 = (ImageView) findViewById(R.id.ejer4);
        toImageView4.setImageResource(R.drawable.ic_ejercicios);
        toImageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies let the anonymous click listener below capture the exercise data for the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent toDetailActivity = new Intent(Pause_4.this, DetailActivityClases.class);
                toDetailActivity.putExtra("titulo", titu);
                toDetailActivity.putExtra("desc", des);
                toDetailActivity.putExtra("gif", g);
                toDetailActivity.putExtra("video", v);
                startActivity(toDetailActivity);
            }
        });

        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView mText = (TextView) findViewById(R.id.textPausa);
        mText.setText(R.string.preparate);

        // These preferences are read at call time by every branch that whistles or speaks, so a
        // change takes effect on the next sound.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //progressBar
        String durationDeRutina = "40";
        // The rest length is 40 seconds; the same duration is also the divisor for progress in
        // both timers.
        duration = Integer.parseInt(durationDeRutina);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the fill from the opposite end, so the bar visibly drains
        // as progress falls.
        progressBar.setRotation(180);
        //textview and timer
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is set up before the timer starts, so onFinish and the buttons always
        // find an instance to queue text on.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown of `duration` seconds with an interval of 0.1 seconds
        final int TIME_INTERVAL = 100;

        // 40 × 1000 gives 40000 ms, ticking every 100 ms.
        long timerDuration = duration * 1000;

        countDownTimer = new CountDownTimer(timerDuration, TIME_INTERVAL) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Set remaining time into text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Set remaining progress into progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Actualiza tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops all later ticks; timeRemaining keeps
                    // the last unpaused value for the continue button.
                    cancel();
                }
            }

            public void onFinish() {
                // A countdown that ends while paused or cancelled must not whistle or open the
                // next exercise.
                if (isPaused || isCanceled) return;
                // Reset progress bar when countdown finishes and go to the next exercise
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                progressBar.setProgress(0);
                Intent intentNext = new Intent(Pause_4.this, com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity4.class);
                startActivity(intentNext);
                overridePendingTransition(0, 0);
                // finishAffinity after starting the next screen closes this activity and those
                // below it in the task, so back from the exercise does not return here.
                finishAffinity();
            }
        }.start();

        //Botón x para cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the exit dialog and pauses the countdown; dismissing the
                // dialog does not resume it.
                new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before handing a plain-text link to the system
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton continuar
        ImageView mButtonContinuar = findViewById(R.id.continuar);
        mButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused, so it cannot start a second timer alongside
                // a running one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is taken before the old timer is cancelled and replaced.
                long durationRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restaurar countdown con tiempo restante y interval de 0.1 segundos
                countDownTimer = new CountDownTimer(durationRemaining, TIME_INTERVAL) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Set remaining time into text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set remaining progress into progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            //Actualiza tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a pause during the resumed countdown
                        // also blocks navigation.
                        if (isPaused || isCanceled) return;
                        // Reset progress bar when countdown finishes and go to the next exercise
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }
                        progressBar.setProgress(0);
                        Intent intentNext = new Intent(Pause_4.this, com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity4.class);
                        startActivity(intentNext);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly; the next tick, within about 100 ms,
                // sees the flag and cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });
        //Boton izquierda
        ImageView mAnteriorEjercicio = findViewById(R.id.left);
        mAnteriorEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so a tick still pending cancels the timer and
                // onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }
                Intent intent = new Intent(Pause_4.this, com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the automatic advance, which clears
                // the whole task.
                finish();
            }
        });

        //Boton derecha
        ImageView mSiguienteEjercicio = findViewById(R.id.right);
        mSiguienteEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                Intent intent = new Intent(Pause_4.this, com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The listener requests a new ad each time one is closed, so one is loading again after
        // every showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    //Inter
    private InterstitialAd mInterstitialAd;
    //Test Device ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The GIF restarts whenever the screen becomes visible, but the countdown resumes only through
     * the continue button.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stopping the animation leaves isPaused untouched, so a running countdown is not paused by
     * leaving the screen.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Muestra el cuadro para cerrar la rutina y pausa el temporizador
    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it shows the exit dialog and pauses instead of
        // leaving at once.
        new Pause_4.DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //_________________________________BOTTOM_BANNER____________________________________________________

    private AdView mBottomBanner;

    /**
     * The banner request registers DEVICE_ID as a test device; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request a banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ad into Banner View
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listener to use throughout the different methods
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against lifecycle calls that arrive before the banner field is
        // assigned in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from ticking or finishing after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //___________________________INTER_________________________________________________________________

    private void requestNewInterstitial() {
        // Each load builds a fresh request with the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Cuadro de Dialogo Cerrar////////////////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation at once; the caller pauses the countdown, and
         * neither the X button nor CONTINUAR resumes it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // quitar barra título
            dialog.setCancelable(true); // Si le doy a back se cierra el cuadro
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // hacer transparente el fondo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Se conceta el layout con el dialog

            // Se conctan lo widget con as variables///////////////////////////////////////////////////
            ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            /////////////////////////// Accionar boton CERRAR  /////////////////////////////////////////
            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            /////////////////////////// Accionar boton SALIR  //////////////////////////////////////////
            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // SALIR clears the task, opens the plan screen Clase4Nivel2Entreno6, shows the
                    // interstitial and marks the countdown cancelled.
                    finishAffinity(); // cerrar todas las actividades
                    startActivity(new Intent(getApplicationContext(), com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            /////////////////////// Accionar boton CONTINUAR  //////////////////////////////////////////
            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog closes; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();//se muestra el CuadroDialogo
        }
    }
}
