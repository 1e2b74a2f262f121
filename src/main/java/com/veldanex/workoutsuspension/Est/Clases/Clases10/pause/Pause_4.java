/*
 * Shows a 30-second rest countdown before an exercise, with its name, an animated GIF from assets
 * and a progress bar, then moves on to MainActivity4. When the countdown ends it plays a whistle
 * and speaks the exercise name, each only if its preference is on, and then starts the next screen
 * with finishAffinity. The pause, info, share, close and back actions only set isPaused, and the
 * running timer cancels itself on its next tick. Continue builds a new timer from the saved
 * timeRemaining. The arrows stop the countdown and jump to MainActivity3 or MainActivity4, and a
 * banner and an interstitial ad are loaded at creation.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases10.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest-screen activity whose shared state is isPaused, isCanceled and timeRemaining, read and
 * written by the click handlers and by whichever CountDownTimer is current.
 */
public class Pause_4 extends AppCompatActivity {
    //*********** datos entesando **************
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    //*********** Variables para el GIF **************
    private GifImageView gifImageView;
    //********** vista previa del video *************
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    //********** Variable del TTS ****************
    private TTSManager ttsManager = null;
    //********** Variables del progressBar y del Tiempo *************
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full rest length in seconds, set to 30 in onCreate; it gives the first timer's length and is
     * the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close, back and both arrows, and cleared only by continue; while
     * true each tick cancels the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned when the user leaves by an arrow or the exit dialog; it
     * blocks ticks and onFinish the same way isPaused does, and continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an active tick, used by continue as the length of the
     * replacement timer; it starts at 0.
     */
    private long timeRemaining = 0;
    //*********** Variables de los Anuncios **************
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        //***************************** Interfaz de usuario **********************************************

        setContentView(R.layout.activity_clase_ejercicio);

        //****************************Variables del ejercicio**********************************************

        ejercicio0Name = getResources().getString(R.string.est_37);
        // ejercicioName is the upcoming exercise, spoken when the rest ends or on the right arrow,
        // while ejercicio0Name is spoken only on the left arrow back to MainActivity3.
        ejercicioName = getResources().getString(R.string.est_38);
        ejercicioDesc = getResources().getString(R.string.Desc_est_38);
        // Asset file name, read into the GIF view below and also handed to the detail screen.
        ejercicioGif = "est_38.gif";
        ejercicioVideo ="3HSs4HsqyOk";

        //****************************** vista previa del video **********************************************


        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // The eight preview images ejer8 to ejer15 in the shared layout are hidden on this screen.
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //****************************TitulodeEjercicio**********************************************

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //*********************************Gifs**********************************************

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into an array first; if opening
        // or reading throws IOException it is ignored and the view shows no animation.
        try {
            final InputStream gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //******************************* icono **********************************************************
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color resource.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //**************************** imagen **********************************************************

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_10);

        //*********************************instrucciones**********************************************

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details stops the GIF and pauses the countdown, so on return the
                // user must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        //***************************** Banner y Pub**********************************************

        //*********************************Banner**********************************************

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //***************************** Texto de pausa **********************************************

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //***************************** ProgressBar y temporizador **********************************************

        //  *****************************preferences  **********************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 30 seconds; sharedPref is read later only for the "pito" and
        // "voz" flags.
        duration = Integer.parseInt("30");

        //*****************************ProgressBar  **********************************************
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as progress falls it shrinks from the other
        // end.
        progressBar.setRotation(180);
        //*****************************TextView  **********************************************
        textView = (TextView) findViewById(R.id.timer);

        //*****************************TTS *****************************************************
        ttsManager = new TTSManager();
        // TTS is set up here, before any timer or button callback calls initQueue.
        ttsManager.init(this);
        //****************************CountDownTimer *******************************************
        long progressBarDuration = duration * 1000;
        countDownTimer = new CountDownTimer(progressBarDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the next tick, at most 100 ms later, calls
                // cancel(). So the last saved timeRemaining is at most one tick stale.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, truncated: 29950 ms displays 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10); with duration 30 that is 30000 / 300 =
                    // 100 at the start, 15000 / 300 = 50 halfway and 0 at the end.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            @Override
            public void onFinish() {
                // A finish after pause or cancel must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                //*********************************Pito*******************
                boolean isPitoEnabled = sharedPref.getBoolean("pito", true);
                // The "pito" and "voz" flags default to true when never stored.
                if (isPitoEnabled) {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                //*********************************Instruciones Voz*******************
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                //**************************** Progressbar **********************************************

                progressBar.setProgress(0);

                //**************************** vamos al siguiente ejercicio **********************************************


                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity4 does not return here.
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is built.
        countDownTimer.start();

        //***************************** Botones de la parte superior**********************************************

        //**************************** x **********************************************

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the dialog also shows it, because the constructor calls show, so the
                // reference is not needed; the GIF and countdown pause behind it.
                DialogCerrarRutina cuadrodialogcloseactivity = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //************************************* compartir ***********************
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open and resumes only through
                // continue.
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared plain text is the app's store page address.
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/" +
                        "store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //***************************** Botenes XML**********************************************
        //********************************** continuar ********************************************

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Resuming is announced by voice when "voz" is enabled, before the timer is
                // rebuilt.
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    String myTextContinuar1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myTextContinuar1);
                }
                gifImageView.startAnimation();
                //************************************************** reiniciar temporizador ********************

                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                // The new timer runs only for what was left: paused at 12340 ms remaining gives a
                // 12340 ms timer.
                long progressBarDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled before its reference is replaced.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(progressBarDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so the bar resumes
                            // where it stopped: 12340 / 300 = 41.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer: guard, whistle, voice,
                        // reset bar, open MainActivity4 and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        //*********************************Instruciones Voz*******************
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        //**************************** Progressbar **********************************************
                        progressBar.setProgress(0);
                        //**************************** vamos al siguiente **********************************************
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();

            }
        });
        //********************************************** pausa ******************************************

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only stops the GIF and sets the flag; the timer is cancelled by its own
                // next tick.
                isPaused = true;


                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    // "voz" gates a spoken pause notice.
                    String myTextContinuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myTextContinuar);
                }
            }
        });

        //********************************************** Flechas ******************************************

        //*********************************** Izquerda ************************

        final ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot start MainActivity4 as well.
                isPaused = true;
                isCanceled = true;

                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    // Speaks the previous exercise's name on the way back.
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                //**************************** volvemos al ejercicio anterior **********************************************
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // finish, unlike the timer's finishAffinity, closes only this screen.
                Pause_4.this.finish();
            }
        });
        //*********************************** Derecha ************************
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    // Speaks the next exercise's name, as the end of the countdown does, but skips
                    // the rest of the pause.
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                //**************************** vamos al siguiente ejercicio **********************************************
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                Pause_4.this.finish();
            }
        });

        //*****************************Interstitial Ad********************************************

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        boolean loaded = mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so one is loaded again for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // The first load starts at creation, so an ad can be ready when the exit dialog calls
        // show.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation runs while the activity is visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //*********************************** Dialogo cerrar rutina ******************************************

    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor, which builds the dialog, wires its three
         * buttons and shows it; nothing is kept on the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses the dialog like buttonCerrar,
            // leaving isPaused true until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started first and then the interstitial is shown over
                    // it.
                    Intent intent = new Intent(getApplicationContext(), Clase10Activity.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing to continue only dismisses; the countdown stays paused until the
                    // continue button on the screen.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    //*******************************Atrapa el botón "Atrás*****************************************

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen, and also pauses the GIF and
        // countdown.
        DialogCerrarRutina cuadrodialog = new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    //*********************Request New Interstitial*******************************


    private void requestNewInterstitial() {
        // Each interstitial load uses a fresh request marked with the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //***********************************Banner************************************

    private void setUpBottomBanner() {

        // The banner uses the same kind of test-device request as the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks do nothing.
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
        // The banner follows the activity lifecycle, resuming and pausing here and being destroyed
        // in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume(); // Banner de Google Addmod
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause(); // Banner de Google Addmod
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from ticking or finishing after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy(); // Banner de Google Addmod
        }
    }
}
