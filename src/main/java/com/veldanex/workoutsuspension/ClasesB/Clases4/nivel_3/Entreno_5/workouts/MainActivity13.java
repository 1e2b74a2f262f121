/*
 * Runs one timed exercise of a suspension-training routine: it shows the exercise's title and
 * looping GIF, counts down a fixed number of seconds on a text label and a progress bar, and can
 * speak cues aloud and whistle at the end. Two flags, isPaused and isCanceled, are shared by the
 * button handlers and the countdown callbacks; a running timer stops itself on the next tick once
 * either flag is set, and resuming builds a fresh timer from the stored remaining time. When the
 * time runs out, or the right arrow is pressed, the screen opens Pause_14 and finishes; the left
 * arrow opens Pause_13 instead. The close button and the back key open a confirmation dialog whose
 * exit button leaves the routine. A bottom banner and an interstitial ad are loaded alongside.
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds and shows the confirmation dialog in its constructor, so creating an instance is all
     * callers do. Callers set isPaused themselves, and the close and continue buttons only dismiss
     * it, so the timer stays stopped until the continue icon on the main screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this task's activity stack, reopens the routine's overview screen and
                    // shows the interstitial. Setting isCanceled keeps any pending tick or finish
                    // callback from updating views or advancing to the next exercise.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });
            dialog.show();
        }
    }

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds; the countdown runs duration * 1000 ms and the progress
     * formula divides by duration * 10.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise; the next tick then cancels the timer, and
     * only the continue icon clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so ticks and onFinish do nothing more. The continue icon
     * clears it again before starting a new timer.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // variable to store the time remaining when the timer is paused
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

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

        ImageView buttonInfoClase2 = findViewById(R.id.buttonInfoClases);

        // Add a click listener to the image view
        buttonInfoClase2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer and show the info dialog
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(MainActivity13.this);
            }
        });

        // ejercicioNext is the following exercise's name, spoken after the pause cue when moving
        // forward; ejercicioName is spoken when moving back.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            // The exercise is shown without animation if the GIF cannot be read
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer13 = findViewById(R.id.ejer13);ejer13.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses the exercise first, so the countdown does not run out
        // while the user is reading it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With the value 50 the full countdown is 50000 ms.
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        // Add a click listener to the image view
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is only allowed from a paused state, so a second tap while running does
                // not start a second timer alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                // Code to be executed when the image is clicked
                // Start or continue the timer here
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last remaining time stored by a tick, not from the
                // full duration, so the countdown continues where it stopped.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            // Maps the remaining time to a 0–100 scale of the whole exercise: with
                            // duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms
                            // gives 50 and 499 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time in the global variable
                        } else {
                            cancel(); // Stop the timer if it's paused or cancelled
                        }
                    }

                    public void onFinish() {
                        // A timer cancelled by a pause could still reach its end, so the flags are
                        // checked again before advancing to the next screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }

                }.start();

                // Voice cues are on unless the "voz" preference has been set to false; the same
                // check guards every spoken message here.
                if (sharedPref.getBoolean("voz", true)) {

                    String Weiter3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter3);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // at most about 100 ms later, and timeRemaining keeps the value from the last
                // unpaused tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
                isPaused = true; // Set the state to paused

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the screen is left, so the old timer cannot fire
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(Pause + name);
                }

                // The left arrow goes to Pause_13, the rest before this exercise, while the right
                // arrow and the end of the countdown both go to Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String Pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(Pause + next);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as the back key: the dialog is shown and the exercise is paused
                // while it is open.
                new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the exercise
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn draws it mirrored, so as the progress value falls the
        // filled part shrinks from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The timer starts only after textView, progressBar and ttsManager are assigned, because
        // its ticks write to the first two and its finish uses the speech manager.
        CountDownTimer();

        // The interstitial is loaded now so the exit button can show it. Each time it is closed,
        // the listener requests another ad, so one is ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

    /**
     * Starts the first countdown over the full duration, cancelling any timer that is already
     * running so two timers never update the views at once. The tick interval is 100 ms, so the
     * shown seconds and the progress bar update often and a pause takes effect quickly.
     */
    private void CountDownTimer() {
        long millisInFuture = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    // Same scale as in the resume timer: 100 at the start, falling to 0 at the
                    // end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the timer if it's paused or cancelled
                }
            }

            public void onFinish() {
                // Skipped when the exercise was paused or left, so only an uninterrupted countdown
                // advances the routine.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen, but the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible; the timer is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the exit confirmation and pauses the
        // exercise.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once at the natural end of the countdown. It sets the bar to zero, plays the whistle
     * unless the "pito" preference is false, announces the next exercise and moves on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Ending on time leads to the same rest screen as the right arrow, with no transition
        // animation, and finishes this screen so back does not return to a finished countdown.
        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest mBottomAdRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(mBottomAdRequest);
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
        // Resumes and pauses the banner with the activity lifecycle; the null checks guard
        // callbacks that arrive before onCreate has assigned it.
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
        // Cancels the countdown so no callback touches views or opens another screen after the
        // activity is gone, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device as the banner and loads the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
