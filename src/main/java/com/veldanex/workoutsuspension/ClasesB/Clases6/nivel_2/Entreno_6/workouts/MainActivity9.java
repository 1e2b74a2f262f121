/*
 * Runs one timed exercise of a guided suspension-training routine: it shows the exercise title,
 * image and an animated GIF read from assets, then counts down 40 seconds on a text label and a
 * progress bar. All button handlers and both timers share the isPaused and isCanceled flags. A
 * running timer checks these flags on each tick and cancels itself, while timeRemaining keeps the
 * last ticked value so the continue button can start a new timer from there. When the countdown
 * ends, or the user taps next or previous, the activity optionally whistles and speaks through
 * TTSManager, opens the matching pause screen and finishes itself. A bottom banner and an
 * interstitial ad are loaded, and the banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Test device id passed to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise data set in onCreate. Name, description, GIF asset file and video id are handed to
     * DetailActivityClases, and ejercicioNext is what the voice announces before the next screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so with 40 each 400
     * ms left is one progress step.
     */
    private int duration;
    /**
     * Set by every handler that leaves or covers the exercise. A running timer reads it on its
     * next tick and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the activity is leaving (previous, next, exit); like isPaused, it stops tick
     * updates and blocks onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written on each tick that is not paused; the continue button
     * restarts from this value. It stays 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    /*----------------------------------------------*/
/*---------------* VARIABLES *--------------------*/
    /*----------------------------------------------*/

    /* CUENTA ATRÁS */
    gifImageView = findViewById(R.id.gifImageView);
    textView = findViewById(R.id.timer);
    progressBar = findViewById(R.id.progressBar);
    // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress falls
    // toward 0.
    progressBar.setRotation(180);


    // BOTON INFO
    ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opening the info dialog pauses the exercise, and the countdown stays stopped after
            // the dialog closes until the continue button is pressed.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases6Nivel2Entreno6(MainActivity9.this);
        }
    });


   // Name and description read the same string resource. The GIF name is a file under assets, and
   // the video value is passed on unchanged to the detail screen.
   ejercicioName = (getResources().getString(R.string.trx_01));
   ejercicioDesc = (getResources().getString(R.string.trx_01));
   ejercicioGif = "trx_01.gif";
   ejercicioVideo = "S8EtXsz4uhk";
   ejercicioNext = (getResources().getString(R.string.trx_03));

   // AQUÍ ASIGNAR LA IMAGEN DEL EJERCICIO( /drawable)
    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_06);

// TITULO DEL EJERCICIO
    TextView titulo = (TextView)  findViewById(R.id.titulo);
   titulo.setText(ejercicioName);

    // GIF DEL EJERCICIO
   gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // If the asset can't be opened or read, the IOException is swallowed and the GIF view gets no
    // bytes, while the rest of the screen still works.
    try {
        // AQUÍ SE INTEGRA EL GIF( /assets)
         byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {
    }


    // VARIABLES PARA DETAIL ACTIVITY
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;


    // HERRAMIENTAS
    ImageView ejer = (ImageView) findViewById(R.id.ejer9);

    // AQUÍ SE ASIGNA LA IMAGEN DE LA HERRAMIENTA
    ejer.setImageResource(R.drawable.ic_tool_8);

    // BOTON DE DETAIL ACTIVITY
    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // AQUI TIENEN QUE SER LAS MISMAS VARIABLES
            gifImageView.stopAnimation();
            // Going to the detail screen pauses the countdown the same way the pause button does,
            // so coming back shows a stopped timer.
            isPaused = true;
            Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);

        }
        });



    // BOTON PAUSA INTERNO
    ImageView continuar = (ImageView) findViewById(R.id.continuar);
    ImageView pausa = (ImageView) findViewById(R.id.pausa);

    //boton de pausa
    pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pausing does not cancel the timer directly. The flag makes the timer's next onTick
            // call cancel(), so the label and timeRemaining keep the last value seen before the
            // pause. The spoken notice follows the "voz" preference, which defaults to true.
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);
            }
            isPaused = true;
        }
    });
    //boton de continuar

    continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returning when not paused keeps a second tap from starting another timer beside the
            // running one.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Resuming cancels the old timer and starts a fresh one from the last saved remaining
            // time.
            long timeRemaining = MainActivity9.this.timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The replacement timer repeats the first timer's logic. For example, pausing at
            // 23,600 ms left and resuming starts a 23,600 ms countdown that shows 23 and a
            // progress of 23,600 / 400 = 59 on its first tick.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long millisUntilFinished) {

                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        MainActivity9.this.timeRemaining = millisUntilFinished;
                    }

                }

                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
            if (sharedPref.getBoolean("voz", true)) {

                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
        }
    });


//boton anterior
    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both flags are set before leaving, so any tick or finish still delivered by the
            // running timer does nothing and can't open a second pause screen.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {

                String text = getResources().getString(R.string.pausa);
                String RESTIMU_NAME = ejercicioName;
                // The previous button announces the current exercise name and opens Pause_9. The
                // next button and the timer's end announce ejercicioNext and open Pause_10.
                ttsManager.initQueue(text + RESTIMU_NAME);
            }
            Intent intent = new Intent(MainActivity9.this, Pause_9.class);
            startActivity(intent);
            // Passing 0, 0 removes the transition animation, and finish() drops this exercise from
            // the back stack, so going back from the pause screen does not land here.
            overridePendingTransition(0, 0);
            finish();
        }
    });

    //boton siguiente
    ImageView right = (ImageView) findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {

                String text = getResources().getString(R.string.pausa);
               String RESTIMU_NAME = ejercicioNext;
               ttsManager.initQueue(text + RESTIMU_NAME);
            }
            Intent intent = new Intent(MainActivity9.this, Pause_10.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });

//boton de cerrar
    ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
    closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The close button shows the same confirm dialog as the back key and pauses the
            // countdown while the dialog is open.
            new MainActivity9.DialogCerrarRutina(MainActivity9.this);
            gifImageView.stopAnimation();
            isPaused = true;

        }
    });

    //boton de compartir
    ImageView share = (ImageView) findViewById(R.id.buttonShare);
    share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Sharing sends a plain-text store link built from the app's package name through the
            // system chooser; the countdown stays paused afterward.
            final String app = "com.veldanex.workoutsuspension";
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + app);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    });


    // The preferences are read only inside click handlers and onCountdownFinish, which run after
    // onCreate returns, so assigning them here is early enough.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

   // The parsed value is 40 seconds, so the first timer below starts at 40 * 1000 = 40,000 ms.
   duration = Integer.parseInt("40");

    /*----------------------------------------------*/
/*---------------* FIN VARIABLES *----------------*/
    /*----------------------------------------------*/



    /*----------------------------------------------*/
/*---------------* BANNER *-----------------------*/
    /*----------------------------------------------*/
    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();


    /*----------------------------------------------*/
/*---------------* CUENTA ATRÁS *-----------------*/
    /*----------------------------------------------*/

    ttsManager = new TTSManager();
   ttsManager.init(MainActivity9.this);
    long timeRemaining = duration * 1000;
    // Each tick shows whole seconds by integer division (39,999 ms shows 39) and sets a progress
    // of millisUntilFinished / (duration * 10): 40,000 ms gives 100 and 20,000 ms gives 50.
    countDownTimer = new CountDownTimer(timeRemaining, 100) {
        public void onTick(long millisUntilFinished) {

            if (isPaused || isCanceled) {
                cancel();
            } else {

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                MainActivity9.this.timeRemaining = millisUntilFinished;
            }


        }

        public void onFinish() {
            // This guard keeps a timer that ends while paused, or after the user has left, from
            // still opening the pause screen.
            if (isPaused || isCanceled) return;

            onCountdownFinish();
        }
    }.start();


    //------------------------- CARGAR ANUNCIO INTERSTICIAL -------------------------------------

    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    mInterstitialAd.isLoaded();
    mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            // Reloading on close means each later show() uses a freshly requested ad.
            requestNewInterstitial();  // load the new Interstitial
        }

    });
    requestNewInterstitial();
}

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the activity becomes visible again; the countdown restarts
        // only through the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /*----------------------------------------------*/
/*----------* COSAS UTILES *----------------------*/
    /*----------------------------------------------*/

    @Override
    public void onBackPressed() {
        // The back key never leaves at once; it opens the confirm dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }


    /**
     * Confirmation dialog that is built and shown from its constructor; callers don't keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing with the close icon or with Continuar leaves isPaused true, so
                    // the user still has to press continue to restart the countdown.
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CERRAR RUTINA
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    // Exiting opens the routine screen and shows the interstitial. It then marks
                    // the exercise canceled so no pending tick or finish acts, and finishes the
                    // activity.
                    mInterstitialAd.show();
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            dialog.show();
        }
    }

    /*----------------------------------------------*/
/*----------* FIN COSAS UTILES *------------------*/
    /*----------------------------------------------*/


    /*----------------------------------------------*/
/*----------* COSAS UTILES *----------------------*/
    /*----------------------------------------------*/

    private void onCountdownFinish() {

        // Called only from a timer's onFinish when neither flag is set. It plays the whistle if
        // "pito" is on (default true) and speaks the next exercise if "voz" is on, then moves to
        // Pause_10 as the next button does.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String RESTIMU_NAME = ejercicioNext;
            ttsManager.initQueue(pausa + RESTIMU_NAME);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /*----------------------------------------------*/
/*----------* FIN COSAS UTILES *------------------*/
    /*----------------------------------------------*/

    /*----------------------------------------------*/
/*----------* CARGAR BANNER *---------------------*/
    /*----------------------------------------------*/

    private void setUpBottomBanner() {
        // The banner ad is requested once here, and onResume, onPause and onDestroy pass the
        // activity lifecycle on to it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that might otherwise keep ticking after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }





    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial closes, each time with the
        // same test device id.
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(interstitialRequest);

    }

}
