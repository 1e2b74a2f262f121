/*
 * Runs one timed exercise step of a workout routine, showing the exercise title, a GIF read from
 * assets, and a 35-second countdown with a seconds label and a progress bar. Pausing is
 * cooperative: buttons set isPaused, the running timer's tick sees the flag and cancels itself,
 * and the continue button builds a new timer from the saved timeRemaining. When the count reaches
 * zero, or right is pressed, the screen whistles and speaks according to the "pito" and "voz"
 * preferences and replaces itself with Pause_10; left opens Pause_9 instead. Banner and
 * interstitial ads load alongside, and an exit dialog can leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    //RUTINA
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //AGREGAR DISPOSITIVOS PARA PRUEBA DE ANUNCIOS
    /**
     * Exercise data set once in onCreate; ejercicioNext is the following exercise's name and is
     * only used in spoken announcements when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, also the base of the progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; while true, the next tick cancels the
     * running timer and onFinish does nothing, so only the continue button restarts counting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit dialog) so that no later tick or finish
     * updates views or launches Pause_10 again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the count before building the info dialog with this
                // activity as context.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno15 dialogInfo = new DialogInfoClases6Nivel1Entreno15(MainActivity9.this);
            }
        });

        //Ejercicio Datos
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, opened from the app's assets below and also passed to the detail
        // screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        //Colocar ejercicio
        ImageView imagenZ = findViewById(R.id.image);
        imagenZ.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Cargar Gif
        gifImageView = findViewById(R.id.gifImageView);
        InputStream is = null;
        // The whole GIF is read into memory with IOUtils and handed to the view as bytes; if
        // opening or reading fails, the exception is swallowed, no bytes are set and
        // startAnimation is not reached.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //INICIAR EQUIPO
        String title = ejercicioName;
        // Effectively final copies so the anonymous info listener below can capture them.
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer9); ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the count; after returning, the user must press
                // continue to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this,DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length of 35 seconds; the value is parsed from a string, so a non-numeric
        // string here would throw NumberFormatException during onCreate.
        duration  = Integer.parseInt("35");

        //INICIALIZAR ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner); setUpBottomBanner();

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the press unless the count is paused, so a second timer is never started
                // over a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // A paused timer may not have had a tick yet to cancel itself, so it is cancelled
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update your UI with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update your custom progress bar with the remaining time
                            int progress = (int) (millisUntilFinished/ (duration * 10)); // Percentage of the full duration
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0, so the bar counts down from 100 in
                            // integer steps.
                            progressBar.setProgress(progress);
                            // Update timeRemaining variable for resuming the timer
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping from inside the tick leaves timeRemaining at its last
                            // unpaused value for the next resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that reaches zero after the user paused or left from
                        // launching Pause_10.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //VOZ
                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not cancel the timer directly; setting isPaused makes the timer's
                // next tick cancel it.
                gifImageView.stopAnimation();
                //VOZ
                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        //LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finishing so the still-running timer neither updates
                // views nor runs onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    // Speaks the pause string joined directly to the current exercise name, with
                    // no separator added.
                    ttsManager.initQueue(pause + exercise);
                }
                Intent intent = new Intent(MainActivity9.this,Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.pausa);
                    // Mirrors onCountdownFinish except for the whistle: announces the next
                    // exercise and opens Pause_10.
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(pause + exercise);
                }
                Intent intent = new Intent(MainActivity9.this,Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the count stays paused afterwards,
                // even if the user picks continue in it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the count stays paused
                // until continue is pressed.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //Iniciar Crono
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end to its default direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, and no button listener can run
        // before onCreate returns, so their initQueue calls find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //CONTADOR
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick and finish logic as the resume timer built in the continue button; a
                // change to one should be made to both.
                if (!isPaused && !isCanceled) {
                    // Update your UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update your custom progress bar with the remaining time
                    int progress = (int) (millisUntilFinished/ (duration * 10)); // Percentage of the full duration
                    progressBar.setProgress(progress);
                    // Update timeRemaining variable for resuming the timer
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

        //ANUNCIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed the next one is requested, so a later exit can show
        // a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial at start-up; it is only shown from the exit dialog's
        // leave button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility, started in onStart and stopped in onStop; the countdown is
        // not paused by these callbacks.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving and pauses the count while it is
        // shown.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish after its paused and cancelled checks pass; it resets
     * the bar, plays the whistle and speaks the next exercise according to the "pito" and "voz"
     * preferences (both default to on), then replaces this screen with Pause_10 without a
     * transition animation.
     */
    private void onCountdownFinish() {
        // Moves on to the next pause screen when the countdown finishes
        progressBar.setProgress(0);

        //PITO
        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
        //VOZ
        if (sharedPref.getBoolean("voz", true))
        {
            String pause = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(pause + exercise);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {

        // The banner request registers DEVICE_ID as a test device; the listener attached
        // afterwards has empty callbacks.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}

        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
        // Cancelling on destroy stops ticks from touching views of a finished activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Request a new interstitial ad.
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Request the ad.
        mInterstitialAd.loadAd(request);
    }
    /**
     * Exit confirmation: the close icon and continue only dismiss, leaving the count paused; leave
     * opens the routine screen, shows the interstitial, marks the count cancelled and finishes
     * this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also just dismisses it, with the same paused result as
            // continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so a pending tick or finish of the timer
                    // cannot open Pause_10 after the user has left.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
