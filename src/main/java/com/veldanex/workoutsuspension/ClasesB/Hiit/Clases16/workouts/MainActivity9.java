/*
 * Runs one timed exercise screen of a routine: it shows the exercise name, an animated GIF from
 * assets and a 35-second countdown with text and a progress bar, plus banner and interstitial ads.
 * Two flags, isPaused and isCanceled, are shared by the buttons and the timer callbacks, and ticks
 * only update the display while both are false. timeRemaining keeps the last ticked value so the
 * continuar button can build a fresh timer from it. When the countdown ends or the right arrow is
 * pressed, optional spoken and whistle cues play and the activity moves to Pause_10 and finishes,
 * while the left arrow goes to Pause_9. Closing or pressing back opens a confirmation dialog whose
 * exit button returns to Clase16Activity and shows the interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.DialogInfoClases16;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//Diálogo Abandonar rutina
//Reproducir TTS, nombre siguiente ejercicio

public class MainActivity9 extends AppCompatActivity {

    /**
     * Registered as a test device on every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by each button that covers or leaves the screen; while true, the next timer tick cancels
     * the timer instead of updating the display, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a tick or onFinish arriving afterwards does nothing;
     * the continuar button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; zero until the first tick, and the starting
     * length of the timer the continuar button builds.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, used as the base of the progress divisor so a resumed timer
     * still scales against the whole exercise.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise texts are read from string resources in onCreate; ejercicioNext is the name spoken
     * before moving on to Pause_10.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

   @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        //Dialogo info
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and marks the screen paused before the info dialog opens, so the
        // countdown stops at its next tick while the dialog is up.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16(MainActivity9.this);
            }
        });

        //Parametros de la pantalla
        ejercicioName = this.getResources().getString(com.veldanex.workoutsuspension.R.string.trx_07);
        ejercicioDesc = this.getResources().getString(com.veldanex.workoutsuspension.R.string.trx_07);
        // Asset file name, loaded as bytes below and also passed to the detail screen.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = this.getResources().getString(com.veldanex.workoutsuspension.R.string.trx_02);

       //Imagen de fondo
       ImageView imageFondo = (ImageView) findViewById(R.id.image);
       imageFondo.setImageResource(R.drawable.clases_b_10);

        //Nombre del ejercicio
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);;
        nombreEjercicio.setText(ejercicioName);

        //Carga el gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; if the asset cannot
        // be opened the IOException is ignored and the screen runs without animation.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


       //Cuadro de info del ejercicio

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageEjer = (ImageView) findViewById(R.id.ejer9);
        imageEjer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout detalles_ejer = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with four extras; the countdown is paused first and stays paused
        // on return until continuar is pressed.
        detalles_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });


       //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Establece la duración del ejercicio
        int seconds = Integer.parseInt("35");
        duration = seconds;

        //Admob Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar la cuenta atrás
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is ignored unless paused, so repeated presses while running do not
                // start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeLeft = timeRemaining;
                // The earlier timer is canceled before the field is replaced by the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full length; if no tick
                // ever ran, that is zero.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the seconds, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a share of the whole exercise: duration 35 gives a
                            // divisor of 350, so 35000 ms maps to 100 and 17500 ms to 50.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A paused or canceled timer must not trigger the hand-off to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is spoken only when the "voz" preference is on; it defaults to
                // true when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });
        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next 100 ms
                // tick, and timeRemaining keeps the value from the tick before.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }



        });


        ImageView pause_left = (ImageView) findViewById(R.id.left);
        pause_left .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so the still-running timer neither updates the
                // views nor fires onFinish during the transition.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The current exercise name follows the pause phrase here, while the right
                    // arrow and onCountdownFinish use ejercicioNext.
                    ttsManager.initQueue(pause + name);
                }

                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                // Zero animations make the switch to the pause screen instant, and finish()
                // removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView pause_right = (ImageView) findViewById(R.id.right);
          pause_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pause + name);
                }

                // Same destination as a finished countdown, so skipping forward and completing the
                // exercise lead to the same screen.
                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

         //Cierre de la vista y dialogo continuar rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused at the
                // same time so it does not run out behind the dialog.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other overlays; the chooser sends a fixed
                // store link as plain text.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Cuenta atrás
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn flipped as its progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // ttsManager is created only here, after the listeners above; they read it when clicked,
        // which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35000 ms, ticking every 100 ms; the callbacks mirror those of the
        // continuar timer.
        long timeLeft = seconds * 1000;
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //Admob Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so an ad can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts at creation so the ad can be shown when the user leaves through
        // the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
         // Back does not leave directly; it opens the exit dialog and pauses the countdown.
         new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unpaused, uncanceled onFinish; it zeroes the bar, plays cues gated by
     * "pito" and "voz" (both default true), then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pause + name);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);

        startActivity(intent);

        overridePendingTransition(0,0);
        finish();

    }


    private void setUpBottomBanner() {

        // Banner requests use the same test device as the interstitial; the listener's callbacks
        // are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //Test Device
                .build();
                mBottomBanner.loadAd(adRequest);
                mBottomBanner.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });
            }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is only touched when the field is set, both here and in onPause and
        // onDestroy.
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
        // Canceling the timer stops callbacks that would otherwise update views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Helper whose constructor builds and shows the exit confirmation; instances are created only
     * for that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {

            //Mostrar diálogo
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close button,
            // leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones del diálogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Botón cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salida de la rutina
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit goes back to Clase16Activity, shows the interstitial and marks the
                    // countdown canceled before this screen finishes.
                    Intent i = new Intent(getApplicationContext(), Clase16Activity.class);
                    startActivity(i);
                    mInterstitialAd.show();
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            //Continuar con la rutina
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continuing only dismisses; isPaused stays true, so the countdown resumes
                    // only after the continuar icon is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
    /**
     * Builds a test-device request and loads it into the shared interstitial; called at creation
     * and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //Test Device
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
