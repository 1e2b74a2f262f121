package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;  // In seconds
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private boolean isPaused = false; // Flag to track pause state
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Flag to track cancel state
    private long timeRemaining = 0; // Variable to store remaining time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag is set without canceling the timer. The countdown stops at its next
                // tick, and resuming requires the continue button.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno13 dialog = new DialogInfoClases6Nivel1Entreno13(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        // If the asset fails to load, the exception is swallowed and the screen simply shows no
        // animation. The stream is not closed here.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // These copies are final so the anonymous listener can capture them.
        final String title_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 20 seconds for this exercise, and the preferences are not read
        // for it.
        duration = Integer.parseInt("20");

        // Bottom banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false; // Set pause state to false
                isCanceled = false; // Set cancel state to false

                // Restart the countdown timer with the remaining time
                long remainingTime = timeRemaining; // Get the remaining time

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the last value stored by a tick that ran while
                // neither paused nor canceled. If continue is pressed before any such tick has
                // run, timeRemaining is still 0 and the timer finishes at once, leading straight
                // to Pause_6.
                countDownTimer = new CountDownTimer(remainingTime, 100) { // Interval set to 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
                            // Update the timer text based on the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress based on the remaining time and the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Set the progress of the ProgressBar
                            progressBar.setProgress(progress);

                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If paused or canceled, stop the timer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // When the timer finishes, call the onCountdownFinish method
                        onCountdownFinish();
                    }
                }.start();

                // Speak the continue message if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned further down in onCreate, after all listeners are
                    // registered. That assignment completes before any click can run, so this call
                    // sees the initialized manager.
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Speak the pause message if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                isPaused = true; // Set pause state to true
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finish(). A tick that is still queued then cancels the
                // timer instead of writing to the views.
                isPaused = true; // Set pause state to true
                isCanceled = true; // Set cancel state to true

                // Speak the pause message if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    ttsManager.initQueue(message + exercise);
                }

                // Start the Pause_5 activity without a transition animation
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Set pause state to true
                isCanceled = true; // Set cancel state to true

                // Speak the pause message if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(message + exercise);
                }

                // Start the Pause_6 activity without a transition animation
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button
        ImageView close_button = (ImageView) findViewById(R.id.buttonClose);
        close_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown inside its own constructor, so the instance needs
                // no further calls.
                MainActivity5.DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView share_button = (ImageView) findViewById(R.id.buttonShare);
        share_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize the ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so a shrinking progress value empties it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the text-to-speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer for the initial duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // Interval set to 100 milliseconds
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
                    // Update the timer text based on the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress based on the remaining time and the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Set the progress of the ProgressBar
                    progressBar.setProgress(progress);

                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // If paused or canceled, stop the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // When the timer finishes, call the onCountdownFinish method
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // The interstitial uses the application context, so it does not hold a reference to this
        // activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Once an ad is closed, the next one is requested straight away, so a later show() has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every onStart, even if the routine is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back button opens the confirmation dialog instead of closing the activity. Stopping
        // the animation and pausing mirrors the close button.
        MainActivity5.DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is reached from both timers' onFinish and does the same as the right button, plus the
     * whistle. The preferences "pito" and "voz" default to on when they are unset.
     */
    private void onCountdownFinish() {
        // Reset the progress bar to 0 when the countdown finishes
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(message + exercise);
        }

        // Start the Pause_6 activity
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        // Passing 0, 0 suppresses the transition animation so the move to the pause screen looks
        // seamless.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * This is an inner, non-static class so that the exit button can reach mInterstitialAd,
     * isCanceled and startActivity on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses the dialog. As with the close button,
            // it leaves the routine paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar_alerta = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar_alerta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),Clase6Nivel1Entreno13.class);
                    startActivity(intent);
                    // The interstitial is shown after the next activity has been launched. The
                    // dialog is then dismissed and this activity finishes, and isCanceled stops
                    // the running timer from ticking further.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Every banner request is tagged with DEVICE_ID as a test device.
     */
    private void setUpBottomBanner(){
        final AdRequest mAdRequest;

        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."

            mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();


        // Start loading the ad.
        mBottomBanner.loadAd(mAdRequest);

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

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        // The banner is paused and resumed along with the activity lifecycle. The null checks
        // matter only if the layout lacks the view.
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        final AdRequest adRequest;

        // The interstitial is tagged with the same test device as the banner.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
