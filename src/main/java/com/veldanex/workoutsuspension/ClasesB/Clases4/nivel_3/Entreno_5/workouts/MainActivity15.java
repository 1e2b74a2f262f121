/*
 * Runs one timed exercise screen: a looping GIF read from assets, a 50-second countdown shown as
 * whole seconds and as a progress bar, and buttons to pause, continue, go back, share, open
 * details or close the routine. The click handlers and timer callbacks share three fields:
 * isPaused, isCanceled and timeRemaining. Any handler that interrupts sets isPaused, and the
 * running timer cancels itself on its next tick when it sees that flag. Continue then builds a new
 * timer from timeRemaining. A timer that ends without interruption calls onCountdownFinish, which
 * may whistle and speak depending on the "pito" and "voz" preferences. Banner and interstitial ads
 * load alongside, and the close dialog shows the interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration ;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts the exercise and cleared only by Continue; the timers
     * read it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves the exercise (back arrow or the dialog's exit button), so any
     * timer still alive stops and skips the end sequence.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond count stored by a tick while running. It is 0 before the first tick and
     * after the end, and Continue treats 0 as nothing to resume.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(MainActivity15.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        // The GIF bytes are read whole from assets and handed to the view, which then starts
        // looping them.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException   et) {
        }

        // These final copies exist so the anonymous click listener below can capture the exercise
        // data and pass it as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the detail screen pauses the countdown the same way the pause button
                // does.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent  = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                MainActivity15.this.startActivity(intent);
            }
        });
        ((ImageView)findViewById(R.id.ejer15)).setImageResource(R.drawable.ic_tool_8);

         sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 50 seconds; the initial timer length and the progress scale both
        // derive from this value.
        duration = Integer.parseInt("50");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard a tap while already running would replace the live timer and
                // restart the count from an older timeRemaining.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the last saved remaining time, because a paused timer
                // cancels itself on its next tick and can't be restarted. Continue does nothing
                // while timeRemaining is 0, before any tick has stored a value or after the end.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scale as the first timer: with duration 50 the divisor is 500,
                            // so 30000 ms left gives a progress of 60.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speaking the resume cue is on by default; it is skipped only when the "voz"
                // preference is stored as false.
                if(sharedPref.getBoolean("voz",true)){
                    String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }

            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the live timer stops itself on its next tick, within
                // about 100 ms, and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish does nothing after this activity is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String pa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name.
                    String t = pa+nombre;
                    ttsManager.initQueue(t);
                }


                // Switches to the matching pause screen with no transition animation and finishes
                // this activity, so back navigation does not return here.
                Intent i = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(i);
                MainActivity15.this.overridePendingTransition(0,0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before pausing; both happen in the same click, so the timer
                // stops on its next tick either way.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the filled part shrinks from the
        // opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The click listeners above reach ttsManager only when tapped, which happens after
        // onCreate returns, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run is 50000 ms with a tick every 100 ms. A paused or canceled state is
        // checked on every tick, so no separate stop call is needed when pausing.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49900 ms displays as 49 and the last second
                    // displays as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // 50000 ms divided by 500 gives 100 at the start; 25000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel(); // Detener el temporizador si está pausado o cancelado
            }

            @Override
            public void onFinish() {
                // If the timer still reaches its end while paused or after leaving, the end sound
                // and speech are skipped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();




        // The interstitial is created and loaded here but shown only from the close dialog's exit
        // button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        if (mInterstitialAd.isLoaded()) { }

        // After the user closes an interstitial a fresh one is requested, so a later show has an
        // ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from a timer's onFinish when neither flag is set. Resetting timeRemaining to 0
     * makes a later Continue tap do nothing.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle and the spoken end message each default to on when their preference key is
        // missing.
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String t = getResources().getString(R.string.end);
            ttsManager.initQueue(t);
        }
    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; both listener
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Resume the AdView.
        if (mBottomBanner != null){
            mBottomBanner.resume();}
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null){
            mBottomBanner.pause();}    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here keeps a timer created by the first run or by Continue from calling back
        // into this activity after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();}
    }

    /**
     * Each call builds a new request and loads the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows a transparent, untitled dialog as soon as it is constructed. The callers
     * pause the countdown, and neither dismiss button resumes it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            dialogButtonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task, then the
                    // routine's start screen opens and the interstitial is shown over it.
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class);
                    startActivity(i);
                    mInterstitialAd.show();
                    // Marks the exercise canceled so a timer that is still alive stops and skips
                    // its end sequence.
                    isCanceled = true;
                }
            });

            // Continuing only closes the dialog; isPaused stays set, so the countdown stays
            // stopped until the Continue button is pressed.
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
