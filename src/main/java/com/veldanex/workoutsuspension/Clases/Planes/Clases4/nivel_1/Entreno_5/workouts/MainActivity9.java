/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise's animated GIF and
 * title and counts down 40 seconds with a progress bar and a seconds label. When time runs out it
 * whistles, speaks the next exercise's name and opens the following rest screen. The flags
 * isPaused and isCanceled are shared by the countdowns and the buttons: pause, dialog and
 * navigation handlers set them, and whichever timer is running cancels itself on its next tick.
 * timeRemaining, written on every tick, is what the continue button uses to start a fresh timer,
 * while banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity  {
    
	/**
	 * Passed as the test device to both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales remaining milliseconds into the progress bar
     * value (see the onTick handlers).
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, pause, share, close and back actions, and cleared only by the continue
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so a timer that is still ticking neither updates views
     * nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick, and 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        (this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // Name of the step after this one, spoken when moving forward by the right button or when
        // the countdown ends.
        ejercicioNext = getResources().getString(R.string.z64);
        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);
        
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // read animated gif
        try {
            // If the asset cannot be read, the IOException is swallowed and the view is left
            // without an animation.
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}



        // Final copies of the exercise fields, read by the info listener when it builds the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) this.findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View p1)
            {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from finishing and
                // navigating away while that screen is shown.
                isPaused = true;
                // LLAMAMOS LA NUEVA ACTIVIDAD
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                // ENVIAMOS EL CONTENIDO DE LOS TITULOS Y FRASE
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer below runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        
        // Load Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        

        (this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored unless something paused the step first, so a tap during a running
                    // countdown changes nothing.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    long time = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Resumes from the last recorded tick: paused with 23400 ms left, this starts
                    // a 23400 ms timer that ticks every 100 ms.
                    countDownTimer = new CountDownTimer(time, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // A pause or cancel does not stop the timer directly; the timer stops
                            // itself here on the first tick after the flag is set.
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Divides by duration × 10 = 400, so 40000 ms gives 100, 20000 ms
                                // gives 50 and 399 ms gives 0.
                                int progress = (int) ((millisUntilFinished) / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A timer that reaches its end after a pause or cancel must not move
                            // on to the rest screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        // Spoken only when the "voz" preference is on, which it is by default.
                        ttsManager.initQueue(text);
                    }
                    }
        });

        (this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }

                        // The countdown is stopped by its own next tick reading this flag, at most
                        // about 100 ms later.
                        isPaused = true;
                    }
        });

        (this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        isPaused = true;
                        // Both flags are set before leaving, so the old timer cannot fire
                        // onCountdownFinish and open a second screen.
                        isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa);
                        String namee = ejercicioName;
                        ttsManager.initQueue(text + namee);
                    }
                        // The back button leads to the rest screen before this exercise, Pause_9,
                        // while forward and timeout both lead to Pause_10.
                        Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Removes this step from the back stack, so returning from the rest screen
                        // does not land here again.
                        finish();

                    }
  
        });

        (this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                        isPaused = true;
                        isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa);
                        String namee = ejercicioNext;
                        ttsManager.initQueue(text + namee);
                    }
                        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
        });

        (this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1)
                {
                    // The timer keeps running until its next tick sees isPaused, so the dialog
                    // opens with the countdown stopping behind it.
                    MainActivity9.this.showEvaluationDialog();
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

        (this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View p1)
                {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String ShareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

        
        // ProgressBar einrichten
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar shrinks toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation((float) 180.0);
        textView = (TextView) this.findViewById(R.id.timer);
        
        // TTS Manager SETUP
        ttsManager = new TTSManager();
        // Set up after the listeners that use it, which is fine because they only fire once
        // onCreate has returned and the manager exists.
        ttsManager.init(this);        
        
        
        // The initial countdown in milliseconds, 40000 for a duration of 40.
        long millisUntilFinished = duration * 1000;
        
        // Same logic as the continue handler's timer, but it starts from the full duration instead
        // of timeRemaining.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
                }
            }.start();
        
        // InterstitialAd initialisieren
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id has to be set before the first loadAd call in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
                
                @Override
                public void onAdClosed() {
                    // A shown interstitial is used up, so a new one is requested once it is
                    // closed, ready for the next show.
                    requestNewInterstitial();
                }              
            });
        // InterstitialAd laden
        requestNewInterstitial();
        
    }

     
    @Override
    protected void onStart()
    {
    	super.onStart();
        // The GIF animates only while the screen is visible, restarting in onStart and stopping in
        // onStop.
        gifImageView.startAnimation();
    }
    
    
        
    @Override
    protected void onStop()
    {
    	super.onStop();
        gifImageView.stopAnimation();
    }

    
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the step and asks through the close dialog
        // instead.
        showEvaluationDialog();
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    
    /**
     * Shared end of both countdowns, reached only when neither flag was set. It moves forward
     * exactly like the right button.
     */
    private void onCountdownFinish() {
        
        // The last tick can land above zero, so the bar is cleared to 0 explicitly at the end.
        progressBar.setProgress(0);
        
        // The whistle follows the "pito" preference, which is on by default, independently of the
        // voice preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String namee = ejercicioNext;
            ttsManager.initQueue(text + namee);
        }
        
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps the completed exercise off the back stack.
        finish();
    }

       
    // Banner Ads
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
        
        // Each call loads a new banner, and this runs once from onCreate.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity, and the null checks guard
        // against callbacks before it is assigned.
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
    	// Stops any timer still counting, so no tick or finish callback touches the views of a
    	// destroyed activity.
    	if (countDownTimer != null) {
    	    countDownTimer.cancel();
    	}
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
    
    /**
     * Loads an interstitial for later; it is shown only from the close dialog's exit button.
     */
    private void requestNewInterstitial() {
        // Create an ad request. Check logcat output for the hashed device ID to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();

        mInterstitialAd.loadAd(adRequest);
    }
    

    /**
     * Builds a new dialog on every call, and it is cancelable, so tapping outside or pressing back
     * just dismisses it. In every dismissal path isPaused stays true, and the user resumes with
     * the continue button.
     */
    private void showEvaluationDialog() {
        // Cuadro de diálogo Cerrar
                // Custom dialog box
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // A zero colour is fully transparent, so only the custom layout is visible and not
                // the default dialog frame.
                ColorDrawable cd = new ColorDrawable(0);
                dialog.getWindow().setBackgroundDrawable(cd);
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                
                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // cerrar todas las actividades
                            dialog.dismiss();
                            // Closes this activity and the ones under it in the task, then opens
                            // the workout's overview screen as a fresh start.
                            finishAffinity();
                            // iniciar actividad del entreno
                            Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class);
                            startActivity(intent);
                            // Shows the interstitial only if one has finished loading by now.
                            mInterstitialAd.show();
                            // Stops any timer still ticking from finishing and opening a rest
                            // screen after the user has exited.
                            isCanceled = true;
                        }
                    });
                
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only closes the dialog, and the step stays paused until the continue
                            // button is pressed.
                            dialog.dismiss();
                        }
                    });

                dialog.show();
            }
}
