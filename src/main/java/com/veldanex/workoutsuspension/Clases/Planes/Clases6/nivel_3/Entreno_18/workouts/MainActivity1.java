/*
 * Runs one timed exercise of 35 seconds: it shows the exercise name and an animated GIF read from
 * assets, counts down with a text readout and a progress bar, and speaks cues through
 * text-to-speech when the "voz" preference is on. Two flags, isPaused and isCanceled, are shared
 * by every button and by the timer callbacks. A running timer stops itself on its next tick once
 * either flag is set, and the continue button starts a new timer from the last remaining time.
 * When the countdown finishes or the user skips ahead, the activity opens Pause_2 and closes
 * itself. A banner ad and an interstitial ad are loaded along the way.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.DialogInfoClases6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every button that interrupts the exercise. The continue button only acts while this
     * is true, so a second timer cannot start alongside a running one.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Marks the countdown as abandoned, by the back button, next button or exit dialog. Like
     * isPaused, it makes onTick cancel the timer and onFinish return without moving on.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond count written by onTick while running. It is the starting value for the
     * timer the continue button rebuilds, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    String  ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases6Nivel3Exe1 = findViewById(R.id.buttonInfoClases);

        btnInfoClases6Nivel3Exe1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and sets isPaused, so the countdown stops on its next tick while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno18 dialogInfo = new DialogInfoClases6Nivel3Entreno18(MainActivity1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z39);



        ImageView mImageViewTheMage = (ImageView) findViewById(R.id.image);
        mImageViewTheMage.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view is
        // left empty, but setup continues.
        InputStream inputStream = null;
        try{
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException e){

        }

        // Final copies, so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView tool1 = (ImageView) findViewById(R.id.ejer1);
        tool1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfo = findViewById(R.id.info);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving for the detail screen. The countdown does not restart on
                // return until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numero = "35";
        // Exercise length in seconds. The progress divisor and totalDuration are both derived from
        // it: 35 gives 35000 ms in total.
        duration = Integer.parseInt(numero);

        // Find the bottom banner ad view and set up the behavior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resume the countdown timer from the remaining time
        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused exercise can be resumed. Without this check each tap would create
                // another timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
        // Cancels the old timer object, which may already have stopped itself, before replacing
        // it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Restarts from timeRemaining with the same tick logic as the first timer. For example,
        // pausing at 20400 ms resumes with a display of 20 and a progress value of 58.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


                // Speaks the resume cue only when the "voz" preference is on, which is the default
                // when the key is absent. ttsManager is created later in onCreate, but listeners
                // only run after onCreate returns.
                if (sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the GIF and speaks the cue. The timer is not cancelled here; it
                // cancels itself on its next tick once isPaused is true.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        ImageView btn_back = findViewById(R.id.left);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the exit dialog at once. Unlike the close
                // button, this also sets isCanceled, so a later resume has to clear it, which the
                // continue button does.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView btn_next = findViewById(R.id.right);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so the running timer cancels on its next tick and its
                // onFinish cannot also open Pause_2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The cue is the "pausa" string joined directly to the next exercise name,
                    // with no separator added.
                    String msg = pausa+next;
                    ttsManager.initQueue(msg);
                }
                Intent pause2 = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pause2);
                // Passing 0 for both animations switches to Pause_2 without a transition. finish()
                // then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_close = findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses, but leaves isCanceled unchanged, unlike the
                // back arrow.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share = findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains in the opposite direction to the default
        // layout.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS engine is started here, after all listeners are set up but before the countdown
        // begins.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds are converted to milliseconds. The timer below ticks every 100 ms.
        long totalDuration = duration * 1000;

// Start the countdown timer
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // The flags are checked on each tick rather than at pause time. A tick that finds
                // either flag set cancels the timer and leaves timeRemaining at its last running
                // value.
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // The divisor duration * 10 is 350 for 35 seconds. So 35000 ms gives 100,
                    // 17500 ms gives 50, and the last sub-350 ms span gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end while paused or cancelled does not advance the
                // workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so the next show has a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // The GIF animation follows visibility: it starts in onStart and stops in onStop,
        // independent of the countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action does not leave directly. It pauses and asks for confirmation
        // through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish while neither flag is set. It clears the bar, then plays the
     * whistle if "pito" is on and speaks the next-exercise cue if "voz" is on, both defaulting to
     * on. Finally it opens Pause_2 without animation and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play Whistle at the end
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String msg = pausa+next;
            ttsManager.initQueue(msg);
        }

        Intent pause2 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(pause2);
        overridePendingTransition(0, 0);

        finish();
    }


    /**
     * Builds a banner ad request with DEVICE_ID registered as a test device and loads it. The
     * attached listener's callbacks are empty.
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
        // Null checks cover lifecycle calls made before the banner view is looked up in onCreate.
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
        // Cancelling here stops tick callbacks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Each call builds a fresh request with the test device and reloads the interstitial. It is
     * used at creation and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog. Constructing an instance builds and shows it; the instance itself
     * is never kept. Because it is cancelable, back or an outside tap dismisses it like the close
     * icon.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();

                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens the plan screen, shows the interstitial, marks the countdown
                    // cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the user still has to press the
                    // continue button.
                    dialogCerrarRutina.dismiss();

                }
            });

            dialogCerrarRutina.show();
        }
    }
}
