/*
 * Runs one timed exercise screen: it shows the exercise title, picture, equipment icon and an
 * animated GIF from the app assets, then counts down 35 seconds with a numeric label and a
 * progress bar. When the countdown ends it can blow a whistle and speak the next exercise name,
 * then replaces itself with Pause_6. Every control shares two flags, isPaused and isCanceled. Each
 * running timer checks these flags on every tick and stops itself when either is set. The continue
 * button builds a fresh timer from the last remaining time, and banner and interstitial ads are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {


    /**
     * Assigned near the end of onCreate, before the first timer is created, because onTick writes
     * to it at once.
     */
    private ProgressBar progressBar;

    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or covers the exercise; the active timer's next tick sees
     * it and cancels, and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting; the continue button cancels it before starting a replacement,
     * and onDestroy cancels it.
     */
    private CountDownTimer activeTimer;
    /**
     * Set when navigating away so that a timer still pending neither updates the views nor reaches
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, e.g. 17400 after pausing midway; the continue button
     * restarts the count from this value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Passed to every ad request so this device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise length in seconds; it scales both the timer (duration * 1000 ms) and the progress
     * value (divisor duration * 10).
     */
    private int duration;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);


        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and sets the pause flag, so the
                // countdown stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases1Nivel1 cdd = new DialogInfoClases1Nivel1(MainActivity5.this);
            }
        });

        //Guardar datos del Ejercicio y del siguiente

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);


        //Guardar datos de la Imagen y el titulo
        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_01);
        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);


        //Guardar el Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory. If it cannot be read, the exception
            // is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        //Variables para el dialog de sugerencias y video

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        //Guardar equipo necesario

        ImageView img = (ImageView) findViewById(R.id.ejer5);
        img.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infox = (LinearLayout) findViewById(R.id.info);

        infox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with title, description, GIF file name and video id as
                // extras under the keys it reads.
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);


            }
        });


//DURANCIÓN DEL EJERCICIO//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");


        //ADMOB

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


//Botón Empezar

        ImageView button_continuar = (ImageView) findViewById(R.id.continuar);


        // A one-element array lets the timer be created and stored after the listeners are set up
        // while the local stays final.
        final CountDownTimer[] countDownTimer = new CountDownTimer[1];


        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something paused the count, so a second timer is
                // never started over a running one.
                if (!isPaused) return;


                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // Local copy of the remembered time; the new timer starts from the last ticked
                // value rather than the full duration.
                long timeRemaining = MainActivity5.this.timeRemaining;
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Ticks every 100 ms with the same body as the first timer.
                CountDownTimer countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, truncated: 17400 ms shows 17.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps remaining time onto 0 to 100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            MainActivity5.this.timeRemaining = millisUntilFinished;
                        }


                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not advance the routine even
                        // if it still finishes.
                        if (isPaused || isCanceled) return;
                        // Do something when the countdown finishes
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
                activeTimer = countDownTimer;


                // Spoken cues play only while the "voz" preference is on, which it is by default.
                // ttsManager is created later in onCreate, but a click can only arrive after
                // onCreate has finished.
                if (sharedPref.getBoolean("voz", true)) {

                    String TTS_Pause_Play = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(TTS_Pause_Play);
                }

            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pausing only stops the animation and sets the flag; the timer cancels itself on
                // its next tick, so timeRemaining keeps the last ticked value for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String TTS_Pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(TTS_Pause);
                }


                isPaused = true;

            }
        });


        ImageView anterior = (ImageView) findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Aquí va el código que quieres ejecutar cuando se hace clic en el botón "anterior"
                isPaused = true;
                isCanceled = true;


                if (sharedPref
                        .getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);

                    String ej = ejercicioName;

                    // The spoken text is the pause phrase followed by the current exercise name,
                    // since this button goes back to Pause_5.
                    String pausa1 = pausa + ej;

                    ttsManager.initQueue(pausa1);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_5.class);

                startActivity(intent);
                // A zero transition makes the switch between exercise and pause screens instant.
                // finish() removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView siguiente = (ImageView) findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Aquí va el código que quieres ejecutar cuando se hace clic en el botón "siguiente"

                isPaused = true;
                isCanceled = true;


                if (sharedPref
                        .getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);

                    String ej = ejercicioNext;

                    // Announces the next exercise, as the natural end of the countdown does,
                    // before going to Pause_6.
                    String pausa2 = pausa + ej;

                    ttsManager.initQueue(pausa2);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // onclick event handler
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;



            }
        });


//Botón Compartir//

        ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);

        // onclick event handler

        btnCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Share Logic here
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");

                // Shares a store link as plain text through the system chooser.
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity5.this.startActivity(Intent.createChooser(compartir, "Share with"));


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech helper must be initialised before any listener or onCountdownFinish
        // queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Create a new CountDownTimer that runs for the exercise duration
        long timeRemaining = duration * 1000;

        // The first countdown starts as soon as the screen is created, with no press of continue
        // needed.
        countDownTimer[0] = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity5.this.timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Do something when the countdown finishes
                onCountdownFinish();

            }
        };
        countDownTimer[0].start();
        activeTimer = countDownTimer[0];


        //interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The ad listener reloads an interstitial each time one is closed, so one is ready again
        // for the next exit.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Código a ejecutar cuando el botón de retroceso es presionado

        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity5.this);


        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Método para pasar a la siguiente actividad cuando se termina el temporizador
    private void onCountdownFinish() {

        // The bar is cleared explicitly, because the last tick can leave a small value.
        progressBar.setProgress(0);

        // The whistle plays only while the "pito" preference is on, which it is by default.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el sonido de pito
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref
                .getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);

            String ej = ejercicioNext;

            String pause = pausa + ej;


            ttsManager.initQueue(pause);
        }

        // The natural end always leads to Pause_6, the same target as the next button.
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Confirmation dialog for leaving the routine. Closing it or choosing continue only dismisses
     * it, so the exercise stays paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears this task's activities, then starts the routine screen and shows the
                    // interstitial. If no ad has loaded yet, show() displays nothing.
                    finishAffinity();

                    startActivity(new Intent(MainActivity5.this.getApplicationContext(), Clase1ActivityNivel_1.class));
                    mInterstitialAd.show();
                    // Keeps any pending tick or finish from moving to the pause screen after
                    // exiting.
                    isCanceled = true;

                }
            });
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });


            dialog.show();
        }

    }


    private void setUpBottomBanner() {
        // The banner request also registers the test device. Its listener callbacks are empty, so
        // load results cause no action.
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

        // Forwards lifecycle changes to the banner so it pauses and resumes with the screen.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed, so no callback touches views after
        // this point.
        if (activeTimer != null) {
            activeTimer.cancel();
        }

        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }

    private void requestNewInterstitial() {
        // Loads the next interstitial. It is called once from onCreate and again after each ad is
        // closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
