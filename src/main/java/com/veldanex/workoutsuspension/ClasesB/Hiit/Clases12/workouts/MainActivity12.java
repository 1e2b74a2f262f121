/*
 * Runs one timed exercise screen: it shows the exercise gif from assets and counts down 35 seconds
 * on a label and a progress bar. When time runs out it plays a whistle and a spoken cue, then
 * opens Pause_13. Click handlers and timer callbacks share the isPaused and isCanceled flags:
 * handlers only set them, and the next tick cancels the timer, leaving the time left in
 * timeRemaining for the continue button to restart from. Left leads to Pause_12 and right to
 * Pause_13. Close and system back open a dialog whose exit returns to Clase12Activity and shows an
 * interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's span (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    //Imagen gif superior
    private GifImageView gifImageView;
    //Nombre ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //Nombre ejercicio siguiente
    String ejercicioNext;
    /**
     * Reloaded after each close by its listener, so every exit from the dialog calls show on the
     * same instance.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Assigned near the end of onCreate; the listeners that use it run only on clicks, which come
     * after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Handlers set this instead of cancelling the timer; the timer's own tick reads it and stops
     * itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a timer still alive neither updates views nor
     * calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick, so it lags the real time by at most one
     * tick interval; the continue button builds its new timer from it.
     */
    private long timeRemaining = 0;
    /**
     * Passed as a test device on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Si pulsamos el boton información abrimos el DialogoInfo
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise; it is resumed only through the continue
        // button.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12(MainActivity12.this);
            }
        });

        //Variables con todos los dato del ejercicio
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_20);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        TextView textView6 = findViewById(R.id.titulo);
        textView6.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif into memory. If the asset cannot be opened, the IOException is
            // ignored and no animation is started here.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final locals are captured by the anonymous listener below and sent as extras to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_tool_8);
        LinearLayout btnDetail = findViewById(R.id.info);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Both preference keys read in this class, voz for speech and pito for the whistle,
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //----------- TIEMPO BARRA PROGRESO EN SEGUNDOS ---------//
        duration = Integer.parseInt("35");
        //----------- BANNER ---------//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Si pulsamos el boton continuar se reanuda el temporizador y el gif
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the timer is running are ignored, so only a paused exercise is
                // restarted.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A paused timer cancels itself only on its next tick, so it may still be alive
                // here; cancelling it first keeps two timers from driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new span is the remaining time, e.g. a pause at 12700 ms resumes with 12700
                // ms and the label shows 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts milliseconds left to a 0–100 value: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 7000 ms gives 20 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside a tick is how a pause or exit actually stops
                            // the countdown; timeRemaining keeps the previous tick's value.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or after leaving must not open the
                        // next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    String finalString = ready;
                    // Speech is queued only when voz is on; the timer resumes either way.
                    ttsManager.initQueue(finalString);
                }
            }
        });

        //Si pulsamos el boton pausa se pausa el temporizador y el gif
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    String finalString = ready;
                    ttsManager.initQueue(finalString);
                }

                // The timer keeps counting until its next tick, requested every 100 ms, sees this
                // flag and cancels itself.
                isPaused = true;
            }
        });

        //Si pulsamos el boton Back o ejercicio anterior
        ImageView btnAnterior = findViewById(R.id.left);
        btnAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick and its onFinish
                // cannot open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.pausa);
                    // The prefix and the exercise name are joined with no separator.
                    String finalString = ready + ejercicioName;
                    ttsManager.initQueue(finalString);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero transition animation. finish removes this screen, so going back from the
                // pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Si pulsamos el boton next o ejercicio siguiente
        ImageView btnSiguiente = findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This does the same as the back button, but sends the user on to Pause_13 and
                // announces the next exercise by name.
                isPaused = true;
                // The flags stop the old timer, so the countdown cannot also call
                // onCountdownFinish and start Pause_13 again.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.pausa);
                    String finalString = ready + ejercicioNext;
                    ttsManager.initQueue(finalString);
                }
                //Abre la pausa 12
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Si pulsamos el boton cerrar
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only pauses; dismissing it with continue or close leaves the timer
                // stopped until the continue button is tapped.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Si pulsamos el boton share
        final ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser; the
                // exercise stays paused meanwhile.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Turned half around so the bar drains toward the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //----------- TIMER ---------//
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, computed in int and widened to long.
        final long startTime = duration * 1000;
        long time = startTime;
        // Ticks every 100 ms. Each tick updates the label and bar and records timeRemaining, or
        // cancels itself once a flag is set.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //----------- INTERSTITIAL ---------//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); //******* Cambiar por el ID de AdMob
        mInterstitialAd.isLoaded();
        // After the ad closes a fresh one is requested, so the next exit has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    ///////// FIN ONCREATE ///////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // The gif animation follows the screen's visibility, starting when it becomes visible and
        // stopping when it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Si pulsamos boton back del telefono
    public void onBackPressed() {
        // super is not called, so the system back key never closes the screen directly; only the
        // dialog's exit button does.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuando se cumple el tiempo del temporizador se ejecuta esto si o si
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ready = getResources().getString(R.string.pausa);
            String finalString = ready + ejercicioNext;
            ttsManager.initQueue(finalString);
        }
        // Ends the same way as the right button: Pause_13, no animation, this screen finished.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //----------- BANNER ---------//
    private void setUpBottomBanner() {
        // The listener's callbacks are empty, so banner load results change nothing on screen.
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

    //----------- INTERSTITIAL ---------//
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Dialogo para cerrar la rutina o continuar
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only need new
         * DialogCerrarRutina(...) and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back key or outside tap dismisses it like the close and continue buttons, without
            // resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);


            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Si pulsamos el boton salir abrimos el inicio
            //Boton salir abre el interstitial de AdMob
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen first, then the interstitial over it. isCanceled
                    // stops any timer callbacks before this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase12Activity.class);
                    startActivity(intent);
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //Si pulsamos el boton continuar se cierra el dialog
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The banner is paused and resumed together with the activity.
     */
    public void onResume() {
        super.onResume();

        // Resume your AdView.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();

        // Pause your AdView.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no callbacks run after the views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy your AdView.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
