/*
 * Runs the exercise from the z11 resources with a 40-second countdown and GIF, then speaks the
 * "pausa" string followed by the next exercise name and moves to Pause_2. Controls set the
 * isPaused and isCanceled flags, the running timer cancels itself on its next tick, and the
 * continue button rebuilds a timer from the saved timeRemaining. Both timers end in
 * onCountdownFinish, which plays the cues allowed by the "pito" and "voz" preferences before
 * navigating. A banner ad follows the lifecycle, and an interstitial ad is loaded in onCreate,
 * reloaded after each close and shown when the user exits through the dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {


    private SharedPreferences sharedPref;
    private TTSManager ttsManager  = null;
    /**
     * Set by each control that covers or leaves the screen; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set before leaving the screen so neither ticks nor onFinish act afterwards.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate and again after every close; shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private int duration;
    /**
     * Remaining milliseconds from the last unpaused tick, starting at 0; the continue button uses
     * it as the new timer's length.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise after the pause, appended to the spoken pause cue both on finish and
     * when skipping ahead.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoIcon = findViewById(R.id.buttonInfoClases);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown; it resumes only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity1.this);
            }
        });

        //Nombres descripción y Gif ejercicios
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        //Pantalla colocación
        ImageView ima = findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the anonymous listener below.
        final String titulo1 = ejercicioName;
        final String desc1= ejercicioDesc;
        final String gif1= ejercicioGif;
        final String video =  ejercicioVideo;

        // Imagen Material
        ImageView ima1 = findViewById ( R.id.ejer1 );
        ima1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjer1 = findViewById ( R.id.info );
        infoEjer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent go = new Intent(MainActivity1.this, DetailActivityClases.class);

                go.putExtra("titulo",titulo1);
                go.putExtra("desc",desc1);
                go.putExtra("gif",gif1);
                go.putExtra("video", video);

                startActivity(go);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String strDuration = "40";
        // 40 seconds, so the first timer runs 40000 ms and progress divides by 400.
        duration = Integer.parseInt(strDuration);

        //Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTÓN CONTINUAR ENTRENAMIENTO
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so taps while running never start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume starts a fresh countdown from the last saved remaining time. The previous
                // timer is cancelled first, so two timers never update the view at once.
                long savedRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress keeps the 40-second scale: 30000 ms left gives 30000 / 400 = 75, so the
                // bar continues where it stopped.
                countDownTimer = new CountDownTimer(savedRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a pause or exit that lands after the last tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The voice cue is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });



        //BOTÓN PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag, and the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        //BOTON CERRAR RUTINA
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this screen the left arrow opens the exit dialog and pauses instead of
                // navigating.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SIGUIENTE
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set first so the running timer cannot also finish into Pause_2;
                // the cue joins the pause string and ejercicioNext with no separator added here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.pausa);
                    final String speak = pause + ejercicioNext;
                    ttsManager.initQueue(speak);
                }
                Intent go = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //BOTÓN CERRAR RUTINA
        ImageView buttonCerrar2 = findViewById(R.id.buttonClose);
        buttonCerrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses; returning from the chooser leaves the countdown paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //TIMER CIRCULAR PROGRESO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Views and TTS are assigned after the listeners are registered but before onCreate
        // returns, and those handlers only run after onCreate returns.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 100 ms ticks: with 12800 ms left the label shows "12" and the bar 12800 / 400 = 32.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or canceled state stops this timer, and timeRemaining keeps the
                    // value for resume.
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();


        //ESTO ES EL ANUNCIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // No call to super: back opens the exit dialog and pauses rather than closing the screen.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shared end of both timers: it resets the bar, plays the whistle and voice cues the
     * preferences allow, then replaces this activity with Pause_2 without a transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String speak = pause + ejercicioNext;
            ttsManager.initQueue(speak);
        }
        Intent pause2 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(pause2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The test-device id is added to each request; the listener callbacks are empty and have no
     * effect.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
        public void onResume () {
            // Forwards resume to the banner; the null check covers a call before it is found.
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
        // Stops the countdown on destroy so it is not left running after the views are gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call; it is used for the first load and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Cuadro de diálogo cuando cerramos la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            Dialog ventana = new Dialog(context);
            ventana.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused.
            ventana.setCancelable(true);
            ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ventana.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = ventana.findViewById(R.id.buttonCerrar);
            Button buttonSalir = ventana.findViewById(R.id.buttonSalir);
            Button buttonContinuar = ventana.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true until continue is tapped.
                    ventana.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit order: dismiss, finishAffinity to close this activity and those below
                    // it that share its affinity, open the plan screen, show the interstitial over
                    // it, then set isCanceled so the timer stops on its next tick and its onFinish
                    // cannot open Pause_2.
                    ventana.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Does not resume the timer; the screen's continue button must still be
                    // tapped.
                    ventana.dismiss();
                }
            });
            ventana.show();
        }
    }

}
