/*
 * Runs one timed exercise screen of a suspension workout: it shows the exercise title, loops its
 * GIF from the app assets and counts down a fixed 40 seconds with a reversed progress bar and a
 * seconds label. Voice cues through TTSManager and an end whistle depend on the "voz" and "pito"
 * preferences. Pausing, resuming and leaving are coordinated through the shared fields isPaused,
 * isCanceled and timeRemaining. A running timer reads these flags on every tick and cancels itself
 * once either flag is set, and resuming starts a fresh timer from the last recorded remaining
 * time. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.Clase6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.DialogInfoClases6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single-exercise countdown screen; the left arrow leads to Pause_15, while the right arrow is
 * hidden so no forward step is offered here.
 */
public class MainActivity15 extends AppCompatActivity {



    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise length in seconds, set once in onCreate and used both for the timer length and as
     * the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the next timer tick sees it and cancels
     * the timer, and onFinish ignores completion while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned (leaving to the pause screen or exiting), so neither timer
     * tick nor onFinish touches the views again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; zero before the first tick and after the
     * countdown ends, which makes the resume button do nothing in those states.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button1 = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown; the user resumes it later with the
        // continue button.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(MainActivity15.this);
            }
        });



        ejercicioName= getResources().getString(R.string.z75);
        ejercicioDesc= getResources().getString(R.string.Desc_z75);
        ejercicioGif= "z75.gif";
        ejercicioVideo= "sFNgGBd9M7w";


        TextView textej = (TextView) findViewById(R.id.titulo);
        textej.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView =  findViewById(R.id.gifImageView);
        AssetManager am = getAssets();

        // If the GIF asset cannot be read the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] imageBytes = IOUtils.toByteArray(am.open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        // Final copies so the anonymous click listener below can capture the current exercise
        // details.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opens the detail screen with title, description, GIF name and video value as extras,
        // pausing the countdown first so it does not keep running behind the detail view.
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class );
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer15.setImageResource(R.drawable.ic_tool_8);

        // Preferences are read here once and then consulted by the click handlers and
        // onCountdownFinish for the "voz" and "pito" switches, both of which default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultSec = "40";
        // Parses the fixed "40", giving a 40 second exercise.
        duration = Integer.parseInt(defaultSec);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Resume only applies to a paused countdown that still has time left; a zero
                // timeRemaining means the timer has either finished or never ticked.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one is created so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the stored remainder, for example a pause at 23400 ms resumes
                // showing 23 seconds and progress 58, with 100 ms ticks as before.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time scaled against the full duration:
                            // with duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Only the continue button speaks a resume cue, and it needs the ttsManager
                // created later in onCreate, which is set before any click can run.
                if(sharedPref.getBoolean("voz", true)) {
                    String txtWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtWeiter);
                }
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops itself on its next tick, so timeRemaining
        // keeps the value from the last tick before the pause.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String txtPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtPause);
                }

                isPaused = true;

            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the running timer and blocks onFinish; the screen then hands
        // over to Pause_15 without a transition animation and finishes itself.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String txtPause = getResources().getString(R.string.pausa);
                    String txtState = ejercicioName;
                    // The spoken text is the pause string directly followed by the exercise name.
                    ttsManager.initQueue(txtPause+txtState);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                 // Shows the exit confirmation and freezes the countdown while it is open;
                 // choosing to continue leaves it paused until the continue button is pressed.
                 new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Initial countdown of duration × 1000 ms (40000 ms) ticking every 100 ms, started
        // immediately so the exercise begins as soon as the screen opens.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later show has a fresh
        // ad to display.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF whenever the screen becomes visible again, independently of the
        // countdown flags.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * Exit confirmation dialog built and shown entirely in its constructor; callers only need to
     * instantiate it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context con) {

            final Dialog dialog = new Dialog(con);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            // Exiting clears every activity in the task, opens the training overview, shows the
            // interstitial and marks the countdown canceled so a pending tick or finish does
            // nothing.
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    /**
     * Called only from an unpaused, uncanceled onFinish; zeroing timeRemaining disables the
     * continue button for this screen, and the whistle and spoken end cue follow the "pito" and
     * "voz" preferences.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String txtEnd = getResources().getString(R.string.end);
            ttsManager.initQueue(txtEnd);
        }
    }
    /**
     * Builds the request with DEVICE_ID registered as a test device and loads it into the bottom
     * banner; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is created in onCreate, so these lifecycle forwards only guard against it
        // being absent.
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
        // Cancelling here keeps timer callbacks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Shared by onCreate and the interstitial's close callback to keep an ad loading for the next
     * show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
