/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's title, looping GIF
 * and a seconds countdown with a progress bar, and can announce state changes by text-to-speech.
 * Two flags, isPaused and isCanceled, are shared by every button handler and every timer callback,
 * and they decide whether a timer keeps ticking or does anything when it finishes. When the
 * countdown ends, or the right arrow is pressed, the activity moves to Pause_12; the left arrow
 * moves to Pause_11. A banner ad and an interstitial ad are loaded, and the interstitial is shown
 * when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, share and back; once true, the running timer cancels itself on
     * its next tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen; while true, onTick cancels the timer and onFinish skips
     * the move to the next screen.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in whole seconds; it scales both the starting milliseconds and the progress
     * divisor.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fixing portrait orientation stops rotation from recreating the activity, which would
        // rebuild the timer and restart the exercise.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTÓN INFO
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The flag is all that pauses the countdown: the timer keeps running until its
                // next 100 ms tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno22(MainActivity11.this);
            }

        });


        //DATOS DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z93);


        //IMAGEN CABECERA//
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        //TÍTULO EJERCICIO//
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        //GIF ANIMACION//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the GIF view blank and the exercise still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // The click listener below sends these values as captured here.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //ICONOS DE EJERCICIO
        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the detail screen also pauses, so the countdown stops within one tick
                // and must be resumed with the continue button when the user comes back.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        //preferences shared

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the exercise lasts 35 seconds.
        duration = Integer.parseInt("35");


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, which stops a second timer
                // from being started over a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;

                // Any earlier timer is cancelled before it is replaced, so only one timer ever
                // writes to the text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration × 10 turns remaining milliseconds into a
                            // percentage: with 35 s the divisor is 350, so 35000 ms gives 100 and
                            // 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to on when it was never saved; the same default is
                // used at every announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    String getText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getText);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Unlike continue, pause has no guard, so pressing it twice only repeats the
                // spoken message.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String getText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getText);
                }

                isPaused = true;

            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Setting both flags before finishing stops the old timer on its next tick and
                // keeps its onFinish from also opening a pause screen.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // The left arrow goes to Pause_11, while the right arrow and a natural finish both
                // go to Pause_12.
                final Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch between exercise and pause
                // screens instant.
                overridePendingTransition(0,0);
                finish();

            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                final Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTÓN CLOSE
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                MainActivity11 activity = MainActivity11.this;
                // Constructing the dialog is enough to show it; pausing here means dismissing it
                // with the close or continue buttons leaves the exercise paused.
                new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;


            }

        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //ProgressBar//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before any click can arrive, so every handler that speaks
        // can use it; it must stay initialised before the first announcement.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        int millis = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The first countdown starts as soon as the screen is built; its tick and finish logic
        // matches the resumed timer in the continue handler.
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds shown, for example 34999 ms displays as
                    // 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }


            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        /**
         * AdMob
         */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // The first interstitial is requested at start-up so it can already be loaded when the
        // user leaves through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts when the activity becomes visible again, but the countdown stays paused
        // until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from onFinish when neither flag is set; it signals the end and hands over to the
     * next pause screen.
     */
    private void onCountdownFinish() {


        // The last tick may leave a small value on the bar, so it is cleared to zero explicitly.
        progressBar.setProgress(0);


        // The whistle preference, like the voice one, is treated as on unless it was saved as
        // false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);

        overridePendingTransition(0,0);

        // Finishing removes this exercise from the back stack, so back from the pause screen does
        // not return here.
        finish();
    }


    /**
     * AdMob
     */

    private void setUpBottomBanner() {

        // The request is marked for a test device so that device gets test ads.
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
    public void onResume() {
        super.onResume();

        // The banner follows the activity's lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling the timer here keeps its callbacks from touching views or starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called at creation and again whenever an interstitial is closed, so a fresh ad is loading
     * for the next showing.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Dialogs
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back also dismisses
            // it with the exercise still paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // "Salir" opens the workout overview and shows the interstitial. It marks the
                    // countdown as cancelled, then dismisses the dialog and finishes this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(intent);

                    mInterstitialAd.show();

                    // Without this flag, a timer still ticking could open a pause screen after the
                    // user has left the workout.
                    isCanceled=true;

                    dialog.dismiss();
                    finish();
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the exercise stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }


}
