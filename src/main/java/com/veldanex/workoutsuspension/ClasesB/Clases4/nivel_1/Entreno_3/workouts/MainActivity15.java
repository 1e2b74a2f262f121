/*
 * Runs a timed exercise screen with no forward step: the title, a GIF read from assets and a
 * 20-second countdown shown as a seconds label and a progress bar. The buttons set the shared
 * isPaused and isCanceled flags, and the running timer reads them on each tick and cancels itself
 * when either is set. Continue builds a new timer from timeRemaining. When the countdown ends
 * while running, the screen stays open, shows the end text, stops the GIF and may whistle and
 * speak; it opens no pause screen. The left button opens Pause_15, the right button is hidden, and
 * back or close opens an exit dialog leading to Clase4Nivel1Entreno3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioVideo,ejercicioGif;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private android.widget.ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by each button that interrupts or leaves the exercise and cleared only by continue;
     * onFinish also checks it before ending the exercise.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left button and the dialog exit path. Like isPaused it stops a running timer, and
     * only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set. It is reset to 0 when
     * the countdown ends.
     */
    private long timeRemaining = 0;

    /**
     * Test-device id attached to both the banner and interstitial requests below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        // Opening the info dialog pauses the exercise: the GIF stops now and the countdown stops
        // at its next tick.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno3(MainActivity15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //Iniciar GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and passed to the view as bytes. On an
        // IOException the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Manejar la excepción si ocurre algún error al cargar el GIF
        }

        // Effectively final copies that the anonymous click listener below can capture.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                    isPaused = true;


                // DetailActivityClases receives the exercise through the extras titulo, desc, gif
                // and video, while this screen stays paused.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "20";
        // Exercise length in seconds; 20 gives a 20000 ms countdown and a progress divisor of 200.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView ic_continuar = findViewById(R.id.continuar);
        ic_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While the countdown is running, tapping continue returns at once, so no second
                // timer is started.
                if (!isPaused || timeRemaining == 0) return;
                // Continuar con la animación
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time saved by a tick, not from the full
                // duration. If timeRemaining is 0 (no tick yet, or the countdown has ended),
                // continue does nothing.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Pause or cancel is read only here, on each tick, so a running timer
                        // stops itself at most 100 ms after a flag is set. Each tap on continue
                        // cancels the previous timer before building a new one.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds are truncated, so 14999 ms shows 14.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage of the duration left: with duration 20,
                            // 15000 ms gives 75 and 5000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer never runs the end-of-exercise steps from
                        // here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Crear y comenzar un nuevo temporizador
                countDownTimer.start();

                // Voice cues play unless the voz preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToRead);
                }
            }
        });

        ImageView ic_pausa = findViewById(R.id.pausa);
        ic_pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToRead);
                }
                isPaused = true;
            }
        });

        ImageView ic_left = findViewById(R.id.left);
        ic_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Left sets both flags, so the countdown stops at its next tick. It then opens
                // Pause_15 and speaks the pausa string followed by this exercise's own name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioVoz = ejercicioName;
                    String textToRead = pausa + ejercicioVoz;
                    ttsManager.initQueue(textToRead);
                }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen, and overridePendingTransition(0, 0) drops the switch
                // animation.
                finish();
            }
        });

        ImageView ic_right = findViewById(R.id.right);
        // No forward step from here, so the right arrow is hidden rather than wired to a listener.
        ic_right.setVisibility(View.GONE);

        ImageView btnCerrarRutina = findViewById(R.id.buttonClose);
        btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close asks for confirmation; dismissing the dialog leaves the exercise paused.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView btnCompartir = findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;


                // The shared text is the store link; the chooser lets the user pick the target
                // app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill runs from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);



        // Created inside onCreate before it returns, so the click listeners above find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is in seconds, so the int product 20 * 1000 = 20000 is widened to long as the
        // countdown length.
        long tiempo_trabajo = duration*1000;
        long millisInFuture = tiempo_trabajo;
        // The first timer starts as soon as the screen is built, with a 100 ms tick interval for
        // the label and bar updates.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Crear y comenzar un nuevo temporizador
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();


        // A new interstitial is requested after each one closes; the call at the end of onCreate
        // requests the first.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts each time the screen becomes visible and stops in onStop while hidden;
        // the countdown is not touched by either.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Close and continue only
     * dismiss it, so the exercise stays paused until the screen's continue button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the shape drawn by the dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                    // The interstitial is asked to show over the newly started
                    // Clase4Nivel1Entreno3.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * super is not called, so back never leaves directly: it opens the exit confirmation and
     * pauses.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The screen stays open at the end. The bar, the label and the GIF go to a finished state,
        // and timeRemaining is reset so a later pause and continue cannot restart the countdown.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);


        gifImageView.stopAnimation();

        // The whistle plays unless the pito preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // The spoken cue is the same end string shown in the timer label.
        if (sharedPref.getBoolean("voz", true)) {
            String textToRead = getResources().getString(R.string.end);
            ttsManager.initQueue(textToRead);
        }

    }

    private void requestNewInterstitial() {

        // Each load uses a fresh request carrying the test-device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling the timer keeps ticks from writing to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
