/*
 * Runs one timed exercise step of a workout plan: it shows an animated GIF read from assets,
 * counts down 35 seconds on a text label and a progress bar, and then opens Pause_8. Pausing
 * relies on the shared flags isPaused and isCanceled. Any control that stops the exercise sets a
 * flag, and the running timer cancels itself on its next tick. The continue button then builds a
 * fresh timer from timeRemaining, which the last live tick stored. The previous and next buttons
 * and the end of the countdown each launch a pause screen and finish this activity, while the
 * close dialog finishes the task's activities and starts Clase6Nivel1Entreno12. Voice prompts and
 * the end whistle follow the default preferences "voz" and "pito", which count as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise whose countdown state lives in the fields below and is shared by
 * every click listener and both timer objects.
 */
public class MainActivity7 extends AppCompatActivity{

    //INTERSTITIAL AD
    // The InterstitialAd
    private InterstitialAd mInterstitialAd;

    //BOTTOM BANNER
    private AdView mBottomBanner;

    //CONFIGURATION PREFERENCES
    private SharedPreferences sharedPref;

    //OBJETOS CLASE
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; it sets the timer length and is also the divisor base for the
     * progress percentage.
     */
    private int duration;
    /**
     * True once any control has stopped the exercise; the next timer tick sees it and cancels that
     * timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the user has left this exercise, so that a late onFinish cannot also open Pause_8.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO EJERCICIO
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused here lets the running timer stop itself, so the exercise waits
                // while the info dialog is open until continue is pressed.
                gifImageView.stopAnimation();;
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(MainActivity7.this);
            }
        });

        // Exercise data for this step; ejercicioNext is the name spoken when moving forward to the
        // next pause screen.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF bytes are read whole from the assets folder; if the read fails, the exception is
        // dropped and the view shows no animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();;
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // CONFIGURATION PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        //BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR BOTTON
        ImageView continuarBoton = (ImageView) findViewById(R.id.continuar);
        continuarBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resumes after something set isPaused; without this guard a second click
                // would start a timer alongside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the value the last unpaused tick saved, not from the full
                // duration.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 0.1 seconds
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update UI elements here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining time into a percentage: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                }.start();
                // Announces the resume by voice unless the "voz" preference is false.
                if (sharedPref.getBoolean("voz", true)) {
                    String myText4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText4);
                }
            }
        });

        //PAUSA BOTTON
        ImageView pausaBoton = (ImageView) findViewById(R.id.pausa);
        pausaBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer object is left running here; it notices isPaused on its next tick, at
                // most 100 ms later, and cancels itself.
                gifImageView.stopAnimation();;
                if (sharedPref.getBoolean("voz", true)) {
                    String myText4 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText4);
                }
                isPaused = true;
            }
        });
        //BOTON ANTERIOR
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the current timer cancels on its next tick and its
                // onFinish returns without opening Pause_8.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myText4 = getResources().getString(R.string.pausa);
                    String myText5 = ejercicioName;
                    ttsManager.initQueue(myText4 + myText5);
                }
                // Pause_7 is the step before this one, and finish removes this exercise from the
                // back stack.
                Intent i= new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);// evita que la activity se vea cuando se lanza el intento.
                finish();
            }
        });
        //BOTON SIGUIENTE
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myText4 = getResources().getString(R.string.pausa);
                    String myText5 = ejercicioNext;
                    ttsManager.initQueue(myText4 + myText5);
                }
                // The forward path matches the one taken when the countdown ends, but it announces
                // ejercicioNext without playing the whistle.
                Intent i= new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);// evita que la activity se vea cuando se lanza el intento.
                finish();
            }
        });
        //DIALOGO CERRAR ENTRENO
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the exercise, which stays paused if the
                // dialog is dismissed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();;
                isPaused = true;
            }
        });

        //SHARE
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();;
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so the shrinking
        // progress value drains in that direction.
        progressBar.setRotation(180);

        // init TextViews
        textView = findViewById(R.id.timer);


        //TEXT TO SPEACH "VOZ"
        ttsManager = new TTSManager();
        // The click listeners above use ttsManager, progressBar and textView, which are only
        // assigned here; this works because no click can reach them before onCreate returns.
        ttsManager.init(MainActivity7.this);

        //TIMER - PROGRESS BAR
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 0.1 seconds
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update UI elements here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same formula and pause check as the timer built by the continue button, so
                    // both timers update the UI the same way.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // If the exercise was paused or left during the last interval, the finish is
                // ignored and only continue or navigation moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // A fresh interstitial is requested after each one closes so another is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //MANTENER GIF EN PLAY
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again; the countdown stays
        // stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    //DETENER GIF
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //DIALOGO CERRAR ENTRENO
    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: back opens the exit confirmation and pauses the
        // exercise instead of leaving.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();;
        isPaused = true;
    }

    //DIALOGO CERRAR ENTRENO
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, which has the same effect as
            // the close icon or the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes the task's activities, then starts Clase6Nivel1Entreno12 and shows
                    // the interstitial; isCanceled stops any leftover timer callback from opening
                    // Pause_8.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));// solicita lanzamiento de una actividad
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only from an onFinish that passed the pause and cancel check, so each exercise advances
     * at most once through this path.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value such as 0 or 1, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // Timer has finished
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference is false.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String myText4 = getResources().getString(R.string.pausa);
            String myText5 = ejercicioNext;
            ttsManager.initQueue(myText4 + myText5);
        }
        // Advances to Pause_8, the same target as the next button, without showing a transition.
        Intent i= new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);// evita que la activity se vea cuando se lanza el intento.
        finish();
    }

    //BOTTOM BANNER
    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device; the listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    //BOTTOM BANNER
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made when the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //BOTTOM BANNER
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //BOTTOM BANNER
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so that no tick or finish runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL AD
    private void requestNewInterstitial() {
        // Each call builds a new request with the same test device and loads it into the single
        // interstitial created in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
