/*
 * Runs one timed exercise screen of a workout plan: it shows the exercise's animated GIF and
 * title, counts down 45 seconds on a text label and progress bar, and then moves to the Pause_14
 * screen. All timer control goes through two shared flags, isPaused and isCanceled. The pause,
 * info, share and close actions only set these flags; the running CountDownTimer sees them on its
 * next tick and cancels itself, keeping the last remaining time in timeRemaining. The continue
 * button starts a new timer from that saved time. The previous and next arrows, and the timer's
 * own finish, open a pause screen, speak a cue when the "voz" preference allows, and finish this
 * activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the exercise data, view references and timer state that the listeners created in onCreate
 * share.
 */
public class MainActivity13 extends AppCompatActivity {

    //THEMEN
    private InterstitialAd mInterstitialAd;
    /**
     * Set once in onCreate from string resources and constants; the GIF name is an asset file
     * name, and ejercicioNext is the next exercise's name, spoken before Pause_14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    //GIF
    private GifImageView gifImageView;
    //COUNTDOWN
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is also the divisor base for the progress bar percentage in
     * both onTick methods.
     */
    private int duration;
    //VOID SHAREDPREFERENCES
    private SharedPreferences sharedPref;
    //VOZ
    private TTSManager ttsManager = null;
    /**
     * True whenever the exercise is interrupted; the running timer cancels itself on the next tick
     * while this is set, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that a timer still finishing cannot call onCountdownFinish
     * and open Pause_14 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused; continue restarts from this
     * value. It starts at 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //DESACTIVA LA ROTACION
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno12 dialogInfo = new DialogInfoClases6Nivel3Entreno12(MainActivity13.this);
            }
        });

        //THEMEN
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF TO IMAGEVIEW
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset can't be opened, the
        // exception is ignored and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //INFO EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity13.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        //VOID SHAREDPREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);

        //COUNTDOWN
        int seconds = 45; //SEGUNDOS
        // Round-trips the int through a String, so duration is just 45.
        duration = Integer.parseInt(String.valueOf(seconds));

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer is already running, so repeated taps can't start
                // extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Mark the timer as not paused
                isCanceled = false; // Unmark the timer as canceled
                long millisInFuture = timeRemaining; // Resume from the saved remaining time
                long countDownInterval = 100; // 100 ms intervals
                // Cancels the old timer before replacing it, so two timers can never update the
                // same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a 0 to 100 value. With duration 45 the divisor is 450: at
                            // 45000 ms left it gives 100, at 22500 ms it gives 50, and below 450
                            // ms it gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            // Stop the CountDownTimer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that ran out after the user paused or left must not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Call a separate function when the countdown is finished
                    }
                }.start();
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String iniciar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(iniciar);
                }
            }
        });

        //PAUSE
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here; the timer stops itself on its next 100 ms tick, and
                // timeRemaining keeps the last value saved before the pause.
                isPaused = true; // Mark the timer as paused
            }
        });

        //ANTERIOR
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to Pause_13 and announces the current exercise name; isCanceled keeps
                // the abandoned timer from also firing onCountdownFinish.
                isPaused = true; // Mark the timer as paused
                isCanceled = true; // Cancel the timer (evita que salte al activity pause14
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    ttsManager.initQueue(pausa + e);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Turns off the activity transition animation, so the screen switch is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same Pause_14 screen the countdown would reach, announcing
                // the next exercise.
                isPaused = true; // Mark the timer as paused
                isCanceled = true; // Cancel the timer (evita que salte al activity pause14
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String e = ejercicioNext;
                    ttsManager.initQueue(pausa + e);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object shows it, so no reference needs to be kept; the timer
                // is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true; // Mark the timer as paused
            }
        });

        //COMPARTIR
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise and sends the store link as plain text through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true; // Mark the timer as paused
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts below, because its onTick
        // writes to them.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Flips the bar by rotating it 180 degrees, so it empties from the other side as the
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOID VOZ VACIA
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //_______COUNTDOWN___DURACIONES______//
        long millisInFuture = duration * 1000; //EJERCICIOS
        long countDownInterval = 100; // 100 ms intervals
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            //COUNTDOWN
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer; the two must stay in step.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    // Stop the CountDownTimer
                    cancel();
                }
            }
            //ALARMA
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Call a separate function when the countdown is finished
            }
        }.start();

        // After an ad is closed, the listener requests a new one, so the next exit can show a
        // freshly loaded ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //START
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    //STOP
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Mark the timer as paused
    }

    /**
     * Its constructor builds, wires and shows a close-workout confirmation dialog. The close icon
     * and continue button only dismiss it and leave isPaused set, so the user must press continue
     * on the main screen to resume.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context contexto)
        {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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

            // Clears the whole task stack with finishAffinity, reopens the plan screen
            // Clase6Nivel3Entreno12, shows the interstitial, and cancels the timer so it cannot
            // open Pause_14 afterwards.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(MainActivity13.this.getApplicationContext(), Clase6Nivel3Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true; // Cancel the timer
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //ALARMA
    private void onCountdownFinish() {
        //PONER EN CERO
        progressBar.setProgress(0);
        //PITO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String e = ejercicioNext;
            ttsManager.initQueue(pause + e);
        }
        //ACTIVITY____Pause_14
        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //_________AD___BANNER___________//
    private AdView mBottomBanner;

    /**
     * Loads the bottom banner once from onCreate; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad.
            }
        });
    }
    /**
     * Resumes and pauses the banner with the activity lifecycle; the null checks cover calls
     * before onCreate has assigned it.
     */
    @Override
    public void onResume() {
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
        // Cancels the timer so no tick or finish callback touches views or starts Pause_14 after
        // the activity is destroyed.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once in onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
