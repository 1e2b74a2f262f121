/*
 * Runs one timed exercise screen. It reads an animated GIF from assets, shows the exercise title,
 * and counts 60 seconds down on a label and a progress bar, while a banner and an interstitial ad
 * load. The buttons and the timer share three fields: the buttons set isPaused and isCanceled,
 * each tick checks both, and timeRemaining keeps the last tick so continue can start a new timer
 * from it. At the end the screen stays open, shows the end text and plays the optional whistle and
 * voice cues. The left arrow leaves for Pause_15, and the right arrow is hidden.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Created and initialised near the end of onCreate. The click handlers that speak can only run
     * after onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should hold still. Pause, info, close, share, back and the left
     * arrow set it, and only continue clears it. A tick that sees it cancels the timer, so
     * timeRemaining keeps the last value.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the left arrow or the exit button in the close dialog.
     * Like isPaused it cancels the timer at its next tick, and it also keeps onFinish from running
     * the end steps.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. Continue starts its new timer
     * from this value. It is zero before the first tick and after the countdown ends, and continue
     * ignores zero.
     */
    private long timeRemaining= 0;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor in the progress formula.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;


    // Object Ejercicios
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);

        // Stops the GIF and flags the pause before the info dialog is built. The exercise stays
        // paused until the continue button is pressed.
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // GIF
                        gifImageView.stopAnimation();

                        isPaused=true;
                        new DialogInfoClases1Nivel3(MainActivity15.this);
                    }
                });

        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        // Asset file name, opened below and also sent to the detail screen as the gif extra.
        ejercicioGif ="trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        // Enviar al TextView
        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        // Enviar al Image View Info
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into bytes for the GIF view. If the asset cannot be opened or
        // read, the IOException is dropped and the view stays empty, but the timer and buttons
        // still work.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ignored) {
        }

        // Copies for the anonymous listener below to capture. They hold the values as they are at
        // this point.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);

        // Pauses first, so time does not run while the detail screen is on top. The detail screen
        // must read the extras back under the same keys: titulo, desc, gif and video.
        info2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // GIF
                        gifImageView.stopAnimation();
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                        isPaused=true;
                        Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);

                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", description);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", videoId);
                        startActivity(intent);
                    }
                });


        //Enviar al imageView Ejercicio
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        // Voces y Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 60, so a full countdown is 60000 ms.
        duration = Integer.parseInt("60");

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing unless the exercise is paused and time is left. Zero means
                        // either no tick has come yet or the countdown has already finished, so
                        // there is nothing to resume.
                        if (!isPaused || timeRemaining == 0) return;
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // If continue is pressed before the old timer's next tick, that timer has
                        // not cancelled itself yet. Cancelling it here stops two timers from
                        // writing to the same views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Uses the same callbacks as the first timer, started from the saved
                        // remainder. Example: paused at 45000 ms, the label shows 45 and the bar
                        // 45000 / 600 = 75.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                                // A pause or exit that lands just before the end stops the end
                                // cues from firing.
                                if (isPaused || isCanceled) return;
                                onCountdownFinish();

                            }
                        }.start();

                        // Voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                    }});

        ImageView pausa = findViewById(R.id.pausa);

        // Only sets the flag. The running timer sees it on its next tick and cancels itself, and
        // timeRemaining keeps that tick's value.
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();

                        // Voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }

                        isPaused = true;
                    }});

        ImageView left = findViewById(R.id.left);
        // Both flags go up first, so the current timer cancels at its next tick and onFinish does
        // nothing. The spoken cue joins the pausa text and the exercise name with no separator.
        // finish() drops this screen so back cannot return to it, and the zero arguments turn off
        // the switch animation.
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;

                        // Voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa2 = getResources().getString(R.string.pausa);
                            String message = pausa2 + ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        Intent intent = new Intent(MainActivity15.this, Pause_15.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView right = findViewById(R.id.right);
        // Hidden, so the left arrow is the only arrow shown on this screen.
        right.setVisibility(View.GONE);

        // Close
        ImageView salir = findViewById(R.id.buttonClose);
        // Pauses and asks for confirmation through DialogCerrarRutina instead of closing at once.
        salir.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        new DialogCerrarRutina(MainActivity15.this);

                        gifImageView.stopAnimation();
                        isPaused = true;
                        }});

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then sends a fixed link as plain text through a chooser to any app that handles
        // ACTION_SEND.
        share.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Share app
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(intent, "Share with"));

                    }
                });


        // Progres bar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn from the opposite side as its value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Init TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        int durationMillis = (duration * 1000);

        // First countdown, started straight from onCreate. Each tick that sees neither flag
        // updates the label, the bar and timeRemaining, and a tick that sees either flag cancels
        // the timer. Seconds are truncated, so 59999 ms shows 59.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The bar value is the remaining time scaled by the duration. With duration
                    // 50, 60000 ms / (50 * 10) = 100 at the start, and 30000 ms gives 50. So the
                    // bar falls from 100 to 0 over the exercise.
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



        /** Interstitial Ad */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, and leaves the countdown
        // state as it was.
        gifImageView.startAnimation();
    }



    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly. Instead it pauses and shows
     * the same confirmation dialog as the close button.
     */
    @Override
    public void onBackPressed()
    {

        new DialogCerrarRutina(MainActivity15.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Runs only from a timer's onFinish when neither flag is set. Setting timeRemaining to 0 makes
     * continue ignore later taps. The whistle depends on the pito preference and the spoken end
     * cue on voz, and the screen stays open.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Builds one request marked for the test device, starts loading the banner, and attaches a
     * listener whose callbacks do nothing.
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
        // Passes the activity's resume on to the banner.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Passes the activity's pause on to the banner.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no late tick or finish touches the views of a destroyed screen,
        // then releases the banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirmation dialog inside its constructor, so callers just create it.
     * As an inner class it uses the activity's finishAffinity, mInterstitialAd and isCanceled.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, since the platform rejects window features
            // requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The exercise stays
            // paused until the continue button on the screen is pressed.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this screen and the screens below it in the task that
                    // share its affinity. Clase1ActivityNivel_3 is then started fresh and the
                    // interstitial is shown. isCanceled makes a timer still running cancel at its
                    // next tick without the end cues.
                    Intent i = new Intent(getApplicationContext(), Clase1ActivityNivel_3.class);

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(i);
                    mInterstitialAd.show();
                    isCanceled = true;

                }

            });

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
     * Loads a new interstitial with a test-device request. It is called once from onCreate and
     * again each time an ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
