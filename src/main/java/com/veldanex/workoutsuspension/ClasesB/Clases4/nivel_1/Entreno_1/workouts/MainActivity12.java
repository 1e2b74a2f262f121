/*
 * Runs one timed exercise of a workout: it shows the exercise title and an animated GIF read from
 * the assets, counts down 35 seconds on a text view and a progress bar, and on time-out plays a
 * whistle, speaks the next exercise and replaces itself with Pause_13. The flags isPaused and
 * isCanceled are shared by the button handlers and the timer callbacks: handlers set them, each
 * tick checks them and stops the timer, and timeRemaining keeps the last ticked value so the
 * resume button can start a fresh timer from there. A bottom banner and an interstitial ad load
 * alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timer runs duration * 1000 ms, and the progress bar divides
     * the remaining milliseconds by duration * 10, giving a value that falls from 100 to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by each button that interrupts the exercise; while true, the next timer tick cancels the
     * timer instead of updating the display, and the finish step is skipped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the quit dialog; only the resume button
     * clears it again, and it blocks the finish step the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and is the length the
     * resume button gives its new timer.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Added to every ad request in this class as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise data for this screen, set once in onCreate; ejercicioNext is the name spoken when
     * moving on to Pause_13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF, and through the flag the timer, while the info dialog is open;
                // only the resume button restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it; an IOException is caught and
        // ignored, so onCreate goes on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Copies captured by the detail listener below, fixing the values it sends at this point.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout ;
        linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise data under the keys titulo, desc, gif
                // and video; the exercise is still paused when the user comes back.
                Intent activit = new Intent(MainActivity12.this, DetailActivityClases.class);
                activit.putExtra("titulo" ,titleText);
                activit.putExtra("desc" ,descText);
                activit.putExtra("gif", gifName);
                activit.putExtra("video", videoId);
                startActivity(activit);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; for example at 17,500 ms left the bar shows 17500 / 350 = 50 and the text
        // shows 17.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//////////////////UNPAUSE///////////////////////

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a running countdown is not restarted from the last
                // stored value.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Resume the timer
                isCanceled = false; // Resume the timer

                // A new timer is built from the stored remainder because the old one cancelled
                // itself on its first paused tick; the old one is cancelled here too, so only one
                // timer drives the display.
                long remaining = MainActivity12.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end while paused or canceled must not open the
                        // next screen; only an uninterrupted run calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Speech is on unless the "voz" preference is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
            }
        });


/////////////////PAUSE/////////////////////

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
                // The timer is not stopped here; its next tick sees the flag and cancels itself.
                isPaused = true;
            }
        });

////////////////LEFT///////////////////////

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pause the timer
                // Cancelling as well as pausing keeps both a pending tick and the finish step from
                // running after the move to Pause_12.
                isCanceled = true; // Cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    String speakEjer =  ejercicioName;
                    // The two strings are joined with no separator between them.
                    ttsManager.initQueue(speakText + speakEjer);
                }

                // Left goes to Pause_12 and right goes to Pause_13. Both replace this screen
                // without an animation.
                Intent activity = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(activity);
                // Turns off the transition animation, and finish() removes this screen so back
                // does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

////////////RIGHT//////////////////

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pause the timer
                isCanceled = true; // Cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    String speakEjer =  ejercicioNext;
                    ttsManager.initQueue(speakText + speakEjer);
                }

                // Same target as a normal time-out, which also opens Pause_13, but without the
                // whistle.
                Intent activity = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

/////////////////CLOSE/////////////

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used further.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

////////////////SHARE//////////////

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link as plain text through the system chooser; the exercise
                // stays paused afterwards.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

/////////////////////////////////////

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar, whose value falls as time runs out, drains toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised after the handlers that use it are registered; those handlers can only run
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long interval = 100;

        // 35 * 1000 = 35,000 ms, ticked every 100 ms.
        long remainingTime = duration * 1000;

        countDownTimer = new CountDownTimer(remainingTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 34,999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

/////////////////////INTERSTICIIAL////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        boolean isLoaded = mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so one can be ready the next
        // time the quit dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the user quits.
        requestNewInterstitial();


    }

    //onStart
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts only the GIF when the screen returns to the foreground; the timer state is left
        // as it is.
        gifImageView.startAnimation();
    }


    //onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while hidden; the countdown itself is not paused here.
        gifImageView.stopAnimation();
    }

    //onBack
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the quit dialog and pauses, like the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a quit dialog from its constructor; its close and continue buttons only
     * dismiss it, leaving the exercise paused until the resume button is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also just dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar;
            Button salir;
            Button continuar;

            cerrar = dialog.findViewById(R.id.buttonCerrar);
            salir = dialog.findViewById(R.id.buttonSalir);
            continuar  = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task that share its
                    // affinity, then opens the workout's start screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                    mInterstitialAd.show();
                    // Marks the run canceled so the timer cannot reach the finish step.
                    isCanceled = true;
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


    //onFinish
    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave it above zero; a last tick at 400 ms left
        // gives 400 / 350 = 1.
        progressBar.setProgress(0);

        // The whistle follows the "pito" preference and is on by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speakText = getResources().getString(R.string.pausa);
            String speakEjer = ejercicioNext;
            ttsManager.initQueue(speakText + speakEjer);
        }

        Intent activity = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    // INTERSTICIIAL
    private void requestNewInterstitial() {
        // Every interstitial request carries the test device ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Register bottom banner ad with the test device ID
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The listener is attached after loadAd, and its callbacks do nothing.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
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
        // Cancels the countdown so it stops along with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
