/*
 * Runs the 40-second "get ready" countdown for one exercise before MainActivity2 opens, and shows
 * that exercise's title, looping GIF, a banner ad and an interstitial ad. onCreate wires every
 * control and starts the first CountDownTimer. The shared flags isPaused and isCanceled are read
 * by every timer callback: a tick that sees either flag cancels its timer, and onFinish moves on
 * only when both are false. Pausing keeps the last tick's milliseconds in timeRemaining, and the
 * continue button builds a fresh timer from that value. Leaving through the left or right arrows,
 * the exit dialog or a finished countdown sets the flags first or is the end itself, so a stale
 * timer cannot open a second screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    public static final String DEVICE_ID =  "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set to true by pause, info, share, close, back and both arrows; the running timer stops
     * itself on its next tick (at most 100 ms later), and only the continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as abandoned (arrows or the exit dialog) so that a timer still queued
     * cannot reach onFinish and launch MainActivity2 on top of the new screen.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the most recent tick; the continue button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it must not
     * be 0.
     */
    private int duration;
    String ejercicioName,ejercicioDesc,ejercicio0Name;
    String ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and the timer state in
        // these fields is not lost.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown; nothing here resumes it, so the
                // user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno22(Pause_2.this);
            }
        });

        // Name spoken by the left arrow before it opens MainActivity1.
        ejercicio0Name = getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView; on IOException the view is left
        // without frames and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its alpha, so the ejer2
        // indicator shows solid red.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_06);

        // Final copies are needed for the anonymous listener below to capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" are what DetailActivityClases
                // is handed; the countdown stays paused while it is shown.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Find Ad by resource id
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner before the timer starts; the lifecycle methods below pause, resume and
        // destroy it.
        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it in the opposite direction as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons call initQueue on
        // it.
        ttsManager.init(this);

        // Contador
        final long timer = duration * 1000;
        // Ticks every 100 ms; each tick refreshes the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long l) {
                // A paused or abandoned timer cancels itself here instead of being cancelled by
                // the button, so it stops within one tick interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows "39". Progress is l / (40 *
                    // 10): 40000 ms gives 100 and 20000 ms gives 50, which makes it the percentage
                    // of the full 40 seconds left.
                    textView.setText(String.valueOf(l / 1000));

                    // dividimos el tiempo restante por la duración total del temporizador
                    int progress = (int) (l / (duration * 10));
                    // actualizamos el progreso restante
                    progressBar.setProgress(progress);

                    // actualizamos el tiempo restante
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The timer can end between a flag change and its next tick, so the flags are
                // checked again before navigating.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true when never set, so the
                // whistle and the spoken exercise name play unless they are turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);// establecemos el progreso a 0
                // Opens MainActivity2 with no transition animation and then finishAffinity closes
                // this activity and the ones below it in the task.
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; closing the dialog without leaving keeps the
                // countdown paused.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the store link through the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it, so two timers can never both drive
                // the label and reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved milliseconds while the progress formula still divides by
                // the full duration, so the bar continues where it stopped: 25000 ms left gives
                // 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));

                            // dividimos el tiempo restante por la duración total del temporizador
                            int progress = (int) (l / (duration * 10));
                            // actualizamos el progreso restante
                            progressBar.setProgress(progress);

                            // actualizamos el tiempo restante
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and same end-of-countdown steps as the first timer.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);// establecemos el progreso a 0
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag and stops the GIF; the timer cancels itself on its next tick
                // and timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the live timer neither ticks nor finishes
                // into MainActivity2.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes and the rest
                // of the task stays.
                finish();
            }
        });

        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button: stops the running timer so it does not start
                // MainActivity2 a second time when it ends.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Skips the remaining countdown and opens the same screen the timer's end would
                // open, without the whistle.
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // EmpezarClase AdMob intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial each time one closes, so a later exit can show an ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load; it runs in the background while the countdown is shown.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the timer is not restarted, so after returning from another
        // screen a paused countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly but opens the exit dialog and pauses, just as the close
        // button does.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss it, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or choosing continue in the dialog only dismisses it; the main
                    // continue button must be pressed to restart the timer.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Leaving clears this task, opens Clase6Nivel2Entreno22, shows the
                    // interstitial and marks the screen abandoned so no timer can open
                    // MainActivity2.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    // Request new interstitial
    private void requestNewInterstitial() {
        // Built with addTestDevice(DEVICE_ID), like the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //**
    //*  Bottom Banner Methods
    //**
    private void setUpBottomBanner() {

        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading ad in background.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Resume Bottom Banner Method
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls made during lifecycle changes.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause Bottom Banner Method
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy Bottom Banner Method
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer when the activity is destroyed, so onFinish cannot start an activity
        // after this one is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
