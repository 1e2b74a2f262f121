/*
 * Runs one timed exercise step of a suspension-training session: it shows the exercise title and
 * an animated GIF from the assets, and counts down 35 seconds on a text label and a progress bar.
 * When the countdown ends it optionally whistles and speaks, then opens Pause_6. The pause,
 * continue, left, right, info, share and close buttons coordinate with the countdown timer through
 * the shared isPaused, isCanceled and timeRemaining fields. A bottom banner and an interstitial ad
 * are loaded, and the interstitial is shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It is used both to build the first timer's length in
     * milliseconds and as the divisor when the progress bar value is computed.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, the next timer tick cancels the timer and onFinish does nothing; the continue
     * button acts only when this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the activity is being left, so a timer that is still running neither updates the
     * screen nor navigates from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;


    private AdView mBottomBanner;

    /**
     * Passed to both the banner and interstitial ad requests as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Data of the current exercise, filled in onCreate; ejercicioNext names the exercise spoken
     * when moving on to Pause_6.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonClases = findViewById(R.id.buttonInfoClases);
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the workout; the timer cancels itself on its next
                // tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity5.this);
            }
        });




        ImageView btn_compard = findViewById(R.id.buttonShare);
        btn_compard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These locals get the same values as the fields and are captured by the info click
        // listener, which sends them to DetailActivityClases as extras.
        final String titu;
        titu=ejercicioName = getResources().getString(R.string.z28);

        String des;
        des=ejercicioDesc = getResources().getString(R.string.Desc_z28);

        String g;
        g=ejercicioGif = "z28.gif";

        String v;
        v=ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z11);






        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the assets into a byte array; if the file cannot be opened, the
        // IOException is swallowed and the view shows no animation.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of this exercise; parsed once into duration.
        String timeInSeconds = "35";

        duration = Integer.parseInt(timeInSeconds);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the countdown is already running, so two timers never tick at
                // once.
                if (!isPaused) return;

                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;
                // Cancels the old timer before replacing it, because it may not have ticked yet
                // since the pause.
                if (timer != null) {
                    timer.cancel();
                }
                // The new timer starts from timeRemaining and repeats the first timer's tick and
                // finish logic with a 100 ms interval.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining time to a percentage of the full step: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };


                timer.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if(sharedPref.getBoolean("voz", true)){

                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }


        });

        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){

                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // The timer is not cancelled here. It stops on its next tick, so timeRemaining can
                // lag the real remaining time by up to one 100 ms interval.
                isPaused = true;
            }
        });


        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot open Pause_6 after Pause_5 has been started.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String texto = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(texto + text);
                }

                // Opens Pause_5 with no transition animation and finishes this activity, so Back
                // does not return to this exercise.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String texto = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(texto + text);
                }

                // Moving forward goes to Pause_6, the same screen that the end of the countdown
                // opens.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the dialog object shows it at once; the workout is paused while the
                // dialog is open.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });





        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the other side as the value counts
        // down.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the click listeners are registered; the listeners use
        // it only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Turns seconds into milliseconds, for example 35 becomes 35000.
        long milliseconds = duration * 1000;
        timer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }


        };


        timer.start();

        //Initialize Interstitial Adv
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial must have its unit id set before loadAd is called in
        // requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Loads a fresh ad whenever the shown one is closed, so a later show has an ad available.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                //Load Interstitial Ad
                requestNewInterstitial();
            }
        });


        //Load Interstitial Ad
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

    /**
     * Replaces the default Back behaviour and does not call super, so Back opens the close dialog
     * instead of leaving the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an unpaused, uncancelled onFinish. It resets the bar, plays the optional
     * whistle and voice prompt, then moves on to Pause_6.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());}

        if(sharedPref.getBoolean("voz", true)){

            String texto = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(texto + text);
        }


        // Same navigation as the right button: no transition animation, and this activity is
        // finished.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * Loads the bottom banner with the test-device request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the lifecycle to the banner so it pauses and resumes along with the activity.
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
        // Cancels the countdown so it does not keep ticking after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog for leaving the workout. The constructor builds the dialog, wires its
     * buttons and shows it, and the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog without leaving. The workout
            // stays paused until continue is pressed.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the Clase5Nivel1Entreno6 screen, shows the interstitial
                    // and finishes this activity.
                    Intent intent = new Intent(getApplicationContext() , Clase5Nivel1Entreno6.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Set before finish so that a timer tick or onFinish still pending cannot open
                    // Pause_6 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown resumes only through the continue
                    // button, because isPaused stays true.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    /**
     * Builds an ad request with the test device and loads it into the interstitial. It is called
     * from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial(){
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }



}
