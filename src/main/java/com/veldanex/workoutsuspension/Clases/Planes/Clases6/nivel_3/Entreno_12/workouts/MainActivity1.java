/*
 * Runs one timed exercise step of a workout: it plays the exercise GIF from assets, counts down 45
 * seconds into a text label and a progress bar, and on completion or skip plays whistle and voice
 * cues and replaces itself with the Pause_2 screen. Pausing never stops a timer directly; the
 * click handlers only set isPaused or isCanceled, and the next tick of the running timer sees the
 * flag and cancels itself. Each tick stores the remaining milliseconds in timeRemaining, and the
 * resume button builds a fresh timer from that value. A close dialog lets the user leave to the
 * plan screen, showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it scales both the initial timer and the progress calculation.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that interrupts the exercise; a tick that sees it true cancels its
     * timer.
     */
    private boolean isPaused = false;
    /**
     * The timer most recently started, kept so that a resume or onDestroy can cancel it.
     */
    private CountDownTimer activeTimer;
    /**
     * Set when the user skips or exits, so that a pending onFinish does not also open the pause
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the resume button restarts from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen in portrait so the activity is not recreated by rotation, which would
        // restart the countdown from 45 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown, and only the resume button restarts it.
                new DialogInfoClases6Nivel3Entreno12(MainActivity1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView etTitulo = findViewById(R.id.titulo);
        etTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Final copies let the anonymous click listener below pass these values to the detail
        // screen.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        // If the GIF asset cannot be read, the exception is swallowed and the screen continues
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under these four extra keys.
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45"); //Tiempo de Ejercicio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume does nothing unless something has paused the exercise, so repeated taps
                // cannot start parallel timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A one-element array holds the timer so it can be assigned after the anonymous
                // subclass is defined.
                final CountDownTimer[] countDownTimer = new CountDownTimer[1];

                // Cancels the previous timer in case it has not yet reached a tick that would stop
                // it.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // The new timer covers only the remaining time, ticking every 100 ms like the
                // first one.
                countDownTimer[0] = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Comprobar si las bandera "isPaused" y "isCanceled" indican que el temporizador debe detenerse
                        if (isPaused || isCanceled) {
                            // Cancelling from inside the tick is how a pause takes effect;
                            // timeRemaining keeps the value from the previous tick.
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Converts remaining milliseconds into a 0–100 value: with duration 45 the
                        // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10 ));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Skips the transition when the user paused or left just before the timer
                        // ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer[0].start();
                activeTimer = countDownTimer[0];

                // Voice cues are on unless the "voz" preference has been explicitly set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exercise);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercise );
                }
                // Only the flag is set here; the running timer stops on its next tick, within
                // about 100 ms.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog also pauses the exercise; choosing continue there only dismisses
                // it, so the user must press resume.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so neither the current tick nor a pending onFinish runs after
                // the skip.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.pausa);
                    // Announces the pause followed by the name of the next exercise.
                    ttsManager.initQueue(exercise + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // A zero transition makes the switch to the pause screen immediate, and finish
                // removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties toward the opposite edge as
        // the progress value falls.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        // The TTS manager is created here, before any click can reach the handlers that call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final CountDownTimer[] countDownTimer = new CountDownTimer[1];

        // The initial timer runs for 45 × 1000 = 45000 ms with 100 ms ticks and uses the same flag
        // checks as the resume timer.
        countDownTimer[0] = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Comprobar si las bandera "isPaused" y "isCanceled" indican que el temporizador debe detenerse
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer[0].start();
        activeTimer = countDownTimer[0];

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloads the interstitial after each close, so a later exit from the dialog has a fresh
        // ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load, so one may be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Esto se ejecuta cada vez que la activity vuelve a estar en primer plano

        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses like the close button.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer ends while neither flag is set; it zeroes the bar, plays the cues
     * and opens the pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String exercise = getResources().getString(R.string.pausa);
            ttsManager.initQueue(exercise + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps completed exercises off the back stack.
        finish();
    }

    private void setUpBottomBanner() {
// Loads the bottom banner with the test-device setting; both listener callbacks are empty.
AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();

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


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancels the latest timer so it cannot update views or start the pause screen after the
        // activity is gone.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    //InterstitialAds
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers only create
     * it with new.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just like the close and
            // continue buttons.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = d.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // Clears this task's activities and then starts the plan screen as the only
                    // remaining one.
                    finishAffinity();
                    Intent intent = new Intent (getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(intent);
                    // Shows the interstitial loaded earlier, if one is ready.
                    mInterstitialAd.show();

                    // Blocks any pending timer callback from opening the pause screen after the
                    // user has exited.
                    isCanceled = true;


                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }

            });


            d.show();

        }
    }
}
