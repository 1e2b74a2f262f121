/*
 * Runs a ten-second rest screen inside a workout: it shows one exercise's name and looping GIF,
 * counts down with a text timer and a progress bar, and when the count ends it can whistle and
 * speak that exercise's name, then opens MainActivity2 and closes this task's activities. Pause,
 * resume and skip share three fields: isPaused and isCanceled make a running timer cancel itself
 * on its next tick and keep onFinish from navigating, while timeRemaining keeps the last ticked
 * value so resume can start a fresh timer from there. The close button and Back open a dialog that
 * can leave to Clase6Nivel1Entreno13 and show an interstitial ad. The bottom banner is paused,
 * resumed and destroyed along with the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each handler reads the same mutable fields on the main thread, so the state of the countdown
 * lives only in isPaused, isCanceled, timeRemaining and the current countDownTimer reference.
 */
public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicio0Name, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every action that leaves or covers the screen; the play button is the only code that
     * sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left for good (left, right, exit), so a timer that is
     * still running cannot open MainActivity2 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the play button uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    //para el testeo de admob
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";



    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //hacer visible el info
        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);

        // Stops the GIF and sets isPaused so the running countdown cancels itself on its next tick
        // while the info dialog is open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(Pause_2.this);
            }
        });



        ejercicio0Name = Pause_2.this.getResources().getString(R.string.z15);
        ejercicioName = Pause_2.this.getResources().getString(R.string.z15);
        ejercicioDesc = Pause_2.this.getResources().getString(R.string.Desc_z15);
        ejercicioGif="z15.gif";
        ejercicioVideo="SzlE8B9SV6U";


        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenMostrarTituloClase= findViewById(R.id.image);
        imagenMostrarTituloClase.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the anonymous click listener below can capture them and send
        // the detail screen the values set above.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;
        LinearLayout info= findViewById(R.id.info);
        // Pauses before opening the detail screen; the countdown stays stopped after returning
        // until the play button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                Pause_2.this.startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa= (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the rest in seconds; the timers below work in milliseconds, so 10 becomes
        // 10000 ms.
        duration = Integer.parseInt("10");
        progressBar= (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end while the countdown
        // drains it.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        //para voz
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Cancels any earlier timer so that only one countdown is ever updating the views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //Countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // When paused or skipped, this branch cancels the timer, so the countdown stops
                // within one 100 ms tick and timeRemaining keeps the value from the tick before.
                if(!isPaused && !isCanceled) {
                    // Cast timesXStart to String and set it on currentCount TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress by taking current progress compared to timesXStart
                    int progress = (int)(millisUntilFinished / (long) (duration*10));

                    // Set the progress
                    progressBar.setProgress(progress);

                    //guardo el tiempo restante para poder reanudar
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            // Returns early if the screen was paused or left, so a timer that still reaches its
            // end neither plays sounds nor opens the next screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // "pito" and "voz" are user preferences that default to on when missing; the
                // whistle and the spoken exercise name play independently of each other.
                if(sharedPref.getBoolean("pito",true))SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent nextScreen = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so Back
                // from MainActivity2 does not come back to this pause.
                finishAffinity();
            }
        }.start();

        //cerrar rutina
        ImageView buttonClose= findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses both the GIF and the countdown; choosing to stay
        // in the dialog leaves them paused until play is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //compartir
        ImageView buttonShare= findViewById(R.id.buttonShare);
        // Pauses the countdown and sends a plain-text share intent with the store link for the app
        // through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String urlApp= "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent compartir= new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT,urlApp);
                Pause_2.this.startActivity(Intent.createChooser(compartir,"Share with"));
            }
        });

        //REPRODUCIR PAUSADO
        ImageView btnPlay= findViewById(R.id.continuar);
        // Resumes by building a new timer of timeRemaining ms rather than restarting the old one,
        // because the paused timer has already cancelled itself.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is already running, so repeated taps cannot
                // start a second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long progressDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; the progress still divides by
                // duration*10, so the bar continues from the point where it stopped (e.g. 4500 ms
                // left gives 45).
                countDownTimer = new CountDownTimer(progressDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Cast timesXStart to String and set it on currentCount TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress by taking current progress compared to timesXStart
                            int progress = (int)(millisUntilFinished / (long) (duration*10));

                            // Set the progress
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent nextScreen = new Intent(Pause_2.this, MainActivity2.class);
                        Pause_2.this.startActivity(nextScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR
        ImageView pausa= findViewById(R.id.pausa);
        // Stops the GIF and sets isPaused without cancelling the timer directly; the timer cancels
        // itself in onTick on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

            }
        });

        //IZQUIERDO
        ImageView left= findViewById(R.id.left);
        // Skips back to MainActivity1, speaking ejercicio0Name; both flags are set first so the
        // running countdown stops and its onFinish cannot also open MainActivity2.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent nextScreen = new Intent(Pause_2.this, MainActivity1.class);
                Pause_2.this.startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this pause screen is removed
                // from the task.
                finish();
            }
        });

        //DERCHO
        ImageView right= findViewById(R.id.right);
        // Skips straight to MainActivity2, the same screen the countdown would open at its end,
        // and sets both flags so the timer does not open it a second time.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent nextScreen = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Requests a new ad each time the interstitial is closed, so a later show has a fresh ad
        // to load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial during onCreate so it may be ready by the time the exit
        // dialog calls show.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen or share chooser closes.
        gifImageView.startAnimation();
    }



    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default Back action with the exit confirmation and pauses the countdown the
     * same way the close button does.
     */
    @Override
    public void onBackPressed(){

        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused=true;



    }
    private void requestNewInterstitial() {
        // Each request is built with the test device ID, both for this interstitial and for the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Aseguramos la visualización del banner inferior
    private void setUpBottomBanner() {
        // Loads the banner once when the activity is created; the listener callbacks are left
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    // Resume the ad
    @Override
    public void onResume() {
        // The banner is resumed and paused together with the activity, and the null check covers a
        // callback that arrives before onCreate has assigned it.
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    // Pause the ad
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    // Clean up before shutting down
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish callback touches the views of this activity
        // after it has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Built only for its side effect: the constructor creates, wires and shows the dialog, and the
     * outer activity keeps no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back dismisses it the same way the close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the workout: closes the task's activities, opens the class screen, shows the
            // interstitial and sets isCanceled so a running timer cannot finish afterwards.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
                    mInterstitialAd.show();
                    isCanceled=true;
                }
            });

            // Only dismisses; the caller has already set isPaused, so the user resumes with the
            // play button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
