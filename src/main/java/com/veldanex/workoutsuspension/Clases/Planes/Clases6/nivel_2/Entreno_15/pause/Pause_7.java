/*
 * Runs a 40-second rest countdown before an exercise, showing that exercise's name, its GIF from
 * assets and a shrinking progress bar. When the countdown ends it plays a whistle and speaks the
 * exercise name if the "pito" and "voz" preferences allow, then opens MainActivity7 and clears the
 * task. Pause, info, share, close and back set isPaused; the running timer then cancels itself on
 * its next tick and leaves the remaining time in timeRemaining. The continue button starts a new
 * timer from that value. The left and right arrows skip to MainActivity6 or MainActivity7, and the
 * close dialog can exit to the plan screen behind an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name of the previous exercise, spoken only when the left arrow returns to MainActivity6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; it sets the timer length and also the progress divisor, so
     * both timers scale the bar to the full 40 seconds.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue button; both
     * timers check it on each tick and before finishing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left, so a timer still running returns from onFinish without
     * navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; it stays 0 until the first tick
     * runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the rest, and it stays paused after the dialog
                // closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it can't be opened the image stays empty
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies let the click listener below put the current values into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout lInfo = findViewById(R.id.info);
        lInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Returning from the detail screen leaves isPaused true, so the countdown only
                // restarts through continue.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed string parsed to 40, not read from preferences.
        String timer = "40";
        duration = Integer.parseInt(timer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels, which freezes timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are shown rounded down, e.g. 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or a navigation must not open
                // MainActivity7 a second time.
                if (isPaused || isCanceled) return;
                // Both sound preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and the ones below it in the task, so
                // MainActivity7 becomes the only screen of the workout.
                finishAffinity();
            }
        }.start();

        //Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog does not block, so stopping the GIF and pausing run right
                // after it is opened.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest like the other interruptions; the user resumes with
                // continue.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView button_weiter = findViewById(R.id.continuar);
        button_weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Clearing both flags here also undoes isCanceled, so the new timer can finish and
                // navigate normally.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before being replaced, so it can't tick or finish
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body mirrors the first timer's; any change to tick or finish behaviour must
                // be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 40 here, so resuming with 20000 ms left restarts
                            // the bar at 50, not at full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView button_pause = findViewById(R.id.pausa);
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer stops on its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                // The spoken cue uses the sn_pause string and, like the other cues, only plays
                // when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any running timer cancels itself on its
                // next tick instead of firing onFinish and opening MainActivity7 over the previous
                // exercise.
                isPaused = true;
                // isCanceled stops a late onFinish from navigating, in addition to the tick
                // cancelling the timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike onFinish, so earlier screens in the
                // task stay below MainActivity6.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips the rest of the pause and opens the exercise at once,
                // setting the same flags as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() keeps the earlier screens, unlike the timer's finishAffinity when the
                // rest runs out.
                finish();
            }
        });

        // The interstitial is loaded at creation and reloaded each time it closes, so the exit
        // path in the close dialog has an ad ready to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Create an ad listener to listen for events in the ad's lifecycle
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to execute when the interstitial ad is closed
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts when the screen becomes visible again, but the countdown stays paused
        // if isPaused was set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * An inner class, so its buttons can reach the outer activity's ad, flags and navigation; the
     * constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog, or pressing the close or continue buttons, only dismisses it;
            // the countdown stays paused until the screen's continue button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The workout task is cleared before the plan screen starts, and the
                    // interstitial is shown over it.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class);
                    startActivity(intent);

                    //Ads Intersticia
                    mInterstitialAd.show();
                    // Marks the rest as abandoned so a pending onFinish does nothing.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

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
        // The banner is paused and resumed with the activity, and the null checks guard the
        // lifecycle calls.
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
        // Cancelling here stops a running timer from opening MainActivity7 after this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
