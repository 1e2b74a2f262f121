/*
 * Runs a 40-second rest countdown between two exercises of a routine, with the upcoming exercise's
 * title, animation and description on screen. onCreate wires the screen and starts a
 * CountDownTimer whose ticks update a seconds label and a progress bar and record the time left.
 * When the timer finishes it can whistle and speak the exercise name, then opens MainActivity4 and
 * closes the task's stack. Several buttons set isPaused, which makes the running timer cancel
 * itself on its next tick; the continue button builds a new timer from the saved remaining time.
 * Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class    Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is the previous exercise, spoken by the prev button; the other four describe
     * the upcoming exercise and are passed to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //TTS object
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so it must stay nonzero.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Set by every interruption (info, close, share, pause, back, prev, next); timer ticks then
     * cancel the timer and onFinish returns early. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * The timer currently in charge; it is replaced on each resume and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through prev, next or the exit dialog, so a timer still queued can neither
     * tick nor navigate.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    /**
     * Added as a test device to every ad request built below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //Device ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // isPaused stays true after the info dialog closes, so the countdown only resumes
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory; if it cannot be opened the exception is
            // swallowed and the screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView img4 = findViewById(R.id.ejer4);
        img4.setImageResource(R.drawable.ic_ejercicios);
        img4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies captured by the info listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //read settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duration in seconds
        String de = "40";
        // 40 seconds, so the timer below runs 40 * 1000 = 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt(de);

        //initialize GUI
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //initialize TTS engine
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 40 seg Finalizar el ejercicio método inicial
        //start the timer
        CountDownTimer count = new CountDownTimer(duration *1000, 100) {

            //This is called for every tick
            public void onTick(long millisUntilFinished) {

                // A paused timer is never restarted; it cancels itself here and continue creates a
                // fresh one from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Display the progress on the screen
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Display the progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // progress is millisUntilFinished / 400 for a 40 s duration: 40000 ms gives
                    // 100, 20000 ms gives 50, under 400 ms gives 0.
                    progressBar.setProgress(progress);

                    //remember the remaining time for resuming
                    timeRemaining = millisUntilFinished;
                }
            }

            //This is called when timer finishes
            public void onFinish() {
                // Without this guard a finish arriving after a pause or a departure would still
                // open the next exercise.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so whistle and voice are on
                // unless turned off in settings.
                if (sharedPref.getBoolean("pito",true)) {
                    //Play whistle
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    //Speak the next exercise name
                    String ejercicio1Name = ejercicioName;
                    // ejercicioName is the exercise that follows this rest, announced as the
                    // screen hands over.
                    ttsManager.initQueue(ejercicio1Name);
                }

                //Delete old progressbar
                progressBar.setProgress(0);

                //Go to Ejer4
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from MainActivity4 does not return to this rest screen.
                finishAffinity();
            }
        };

        //Start count (timer)
        count.start();
        // Kept so the continue handler and onDestroy can cancel it.
        countDownTimer = count;

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Same steps as a back press: show the exit dialog and hold the countdown.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Ignored while running, so repeated taps cannot start a second timer beside the
                // first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz",true)) {
                    //Speak the word
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: if the last tick saw 15300 ms, the new timer runs 15300 ms, shows "15"
                // and progress 38 (15300 / 400); the scale matches the first timer because
                // duration is still 40.
                long count = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the paused one is not restarted; any timer still
                // running is cancelled first.
                CountDownTimer oldCount = new CountDownTimer(count, 100) {

                    //This is called for every tick
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Display the progress on the screen
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Display the progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //remember the remaining time for resuming
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    //This is called when timer finishes
                    public void onFinish() {
                        // Same guard and hand-over as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            //Speak the next exercise name
                            String ejercicio1Name = ejercicioName;
                            ttsManager.initQueue(ejercicio1Name);
                        }

                        //Delete old progressbar
                        progressBar.setProgress(0);

                        //Go to Ejer4
                        Intent intent4 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                oldCount.start();
                countDownTimer = oldCount;
            }
        });

        // Pausa
        ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick, about 100 ms away, sees the flag
                // and cancels itself, keeping timeRemaining from the tick before.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    //Speak the word
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        final ImageView buttonEjePrev = findViewById(R.id.left);

        buttonEjePrev.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Both flags are set so the current timer neither ticks nor finishes once this
                // screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    //Speak the previous exercise name
                    String ejercicio0Name = Pause_4.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Prev
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity, so screens
                // below stay in the stack.
                finish();
            }
        });

        final ImageView buttonEjeNext = findViewById(R.id.right);

        buttonEjeNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // As with prev, both flags stop the current timer from navigating a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    //Speak the next exercise name
                    String ejercicio1Name = Pause_4.this.ejercicioName;
                    ttsManager.initQueue(ejercicio1Name);
                }

                // Next
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Load Admob interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now so it can be shown when the user exits through the
        // dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so the next show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, for example after returning from the detail
        // or share screens; it restarts only the animation, while the countdown waits for
        // continue.
        super.onStart();

        //Start animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // The animation is stopped whenever the screen is hidden; onStart starts it again.
        super.onStop();

        //Stop Animation
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; no reference to the instance is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it and leaves the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // close
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true until
                    // the continue button is used.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The task's stack is closed before the plan screen Clase6Nivel3Entreno11 is
                    // started, so the routine's screens are not left beneath it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    mInterstitialAd.show();

                    // Ensures the halted timer cannot later finish and open the next exercise.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with the test device and loads it into the interstitial; called once at
     * start and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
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
        // Guarded in case the banner view was not set.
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
        // Cancelled so a timer still running cannot fire onFinish and start MainActivity4 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
