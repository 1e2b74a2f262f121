/*
 * Runs one timed exercise interval of a workout sequence: it shows the exercise title and a
 * looping GIF read from assets, then counts down 20 seconds on a progress bar and a text timer.
 * When the count ends it plays a whistle, announces the next exercise by voice and opens the next
 * rest screen. The onCreate listeners and the timer callbacks share the isPaused, isCanceled and
 * timeRemaining fields. A tick that sees either flag set cancels its own timer. The continue
 * button starts a fresh timer from the saved remaining time, and every way out of the screen calls
 * finish() after starting the next activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Set once in onCreate; the name is spoken when going back and the next exercise is spoken
     * when moving forward or finishing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Identificador del dispositivo
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Interval length in seconds; it converts milliseconds to seconds for the timer and scales the
     * progress value.
     */
    private int duration;
    /**
     * Read on every tick; setting it true stops the running timer within one 100 ms tick and
     * blocks onFinish from advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Like isPaused, but set when the screen is being left, so a late tick or finish callback does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);


        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused does not cancel the timer directly: the next tick sees the flag
                // and cancels it, and only the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(MainActivity3.this);
            }
        });



        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        //################################### EJERCICIO ACTUAL ########################################

        ImageView fabr = findViewById(R.id.image);
        fabr.setImageResource(R.drawable.clases_06);
        TextView txtEjercicioActual = findViewById(R.id.titulo);
        txtEjercicioActual.setText(ejercicioName);

        //############################### EJERCICIO GIF ##########################################
        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array because the GIF view is fed raw bytes; on an
        // IOException nothing is shown and the countdown still runs.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF is optional; without it the screen stays static
        }

        //############################# INFO DESCRIPCION EJERCICIO ################################

        final String titu = ejercicioName;
        // The anonymous listener captures these final locals, so the extras hold the values set
        // above.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView fab3 = findViewById(R.id.ejer3);
        fab3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the title, description, GIF asset name and video id under
                // the keys titulo, desc, gif and video; this screen stays paused underneath it.
                Intent infoview = new Intent(MainActivity3.this, DetailActivityClases.class);
                infoview.putExtra("titulo", titu);
                infoview.putExtra("desc", des);
                infoview.putExtra("gif", g);
                infoview.putExtra("video", v);
                startActivity(infoview);
            }
        });

        //#####################################################

        /* Obtain and use the default shared preference */
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);

        // Parses to 20, so the interval is 20 seconds.
        duration = Integer.parseInt("20"); // Interval

        // Google Ads START
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Must run after mBottomBanner is looked up, since it loads an ad into that view.
        setUpBottomBanner();
        // Google Ads END

        //#####################################################################################

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can be resumed, which keeps a second timer from starting
                // while one is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never both write
                // timeRemaining or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved remaining milliseconds and ticks every 100 ms,
                // with the same callbacks as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long l) {
                        if ( isPaused || isCanceled )
                        {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // The divisor is duration * 10 = 200, so 20000 ms gives 100 and 13400
                            // ms gives 67, while the text shows 13.
                            int p = (int) (l / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = l; // keep remaining time
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference is false; ttsManager is already
                // set up by the end of onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        //#####################################################################################

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing leaves the timer to cancel itself on its next tick, so timeRemaining
                // holds the last value seen before the pause.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });

        //#####################################################################################

        ImageView atrasbutton = findViewById(R.id.left);
        atrasbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausaProximoEjercicio = getResources().getString(R.string.pausa);
                    String ejerciciotextToSpeech = ejercicioName;
                    ttsManager.initQueue(pausaProximoEjercicio + ejerciciotextToSpeech);
                }

                // Back goes to Pause_3, while forward and a finished countdown both go to Pause_4.
                Intent pausaatr = new Intent(MainActivity3.this, Pause_3.class); // Pause_3
                startActivity(pausaatr);
                overridePendingTransition(0,0);
                // The screen is finished so it does not stay on the back stack under the rest
                // screen.
                finish();
            }
        });

        //#####################################################################################

        ImageView adelantar = findViewById(R.id.right);
        adelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausaProximoEjercicio = getResources().getString(R.string.pausa);
                    String ejerciciotextToSpeech = ejercicioNext;
                    ttsManager.initQueue(pausaProximoEjercicio + ejerciciotextToSpeech);
                }

                Intent pausasiguiente = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pausasiguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //#####################################################################################

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //#####################################################################################

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the interval first; it resumes only through the continue button.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //###################################### TIMPO CIRCULAR / CONTADOR DE INTERVALO #####################################################

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        // The progress bar and text view are looked up before the first timer starts, because
        // every tick writes to them.
        textView = findViewById(R.id.timer);

        // initialize TTS manager and configure it
        ttsManager = new TTSManager();
        // Text-to-speech is set up before any voice prompt can be queued; the click listeners
        // above can only run after onCreate returns.
        ttsManager.init(this);

        // 20 seconds * 1000 = 20000 ms for the first interval.
        long millisInFuture = duration * 1000;

        // The first timer starts as soon as the screen is created, ticking every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100){

            public void onTick(long millisUntilFinished) {
                if ( isPaused || isCanceled )
                {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished; // keep remaining time
                }
            }

            public void onFinish() {
                // If the screen was paused or left between the last tick and the finish, the
                // interval does not advance.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Interstitial shown when leaving the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); // Anuncio GPlay
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so one is ready the next
        // time the routine is left.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the visible lifecycle: it starts in onStart and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

     @Override
     public void onBackPressed() {
         // Super is not called, so Back opens the exit dialog instead of closing the screen, and
         // the interval pauses while the dialog is open.
         DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
         gifImageView.stopAnimation();
         isPaused = true;
     }

    // CONTADOR DE INTERVALO FINALIZADO
    private void onCountdownFinish()
    {
        // The progress is cleared because the last tick, at up to 100 ms before the end, leaves a
        // small nonzero value.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announce the next exercise
        if (sharedPref.getBoolean("voz", true)){
            String pausaProximoEjercicio = getResources().getString(R.string.pausa);
            String ejerciciotextToSpeech = ejercicioNext;
            ttsManager.initQueue(pausaProximoEjercicio + ejerciciotextToSpeech);
        }
        // This is the same move as the forward button, to Pause_4 with no transition and with this
        // screen finished.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0,0);
        finish();
    }


    // Google Ads START
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    // Google Ads END

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ad
        if (mBottomBanner != null) mBottomBanner.destroy();
    }



    private void requestNewInterstitial() {
        // Request for test ads on devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the next interstitial, which the exit button shows.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Exit confirmation dialog; the caller has already set isPaused, so the interval stays stopped
     * while the dialog is open.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back dismisses it, like the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing does not resume the countdown; the user must press the continue button on
            // the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() { // Close Dialog
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() { // Salir
                @Override
                public void onClick(View v) {
                    // Leaving opens the routine screen, shows the interstitial and sets isCanceled
                    // so the stopped timer cannot advance, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class)); // CLases LV2
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() { // Continuar
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown from the constructor, so creating an instance is enough to
            // display it.
            dialog.show();
        }
    }

}
