/*
 * Runs one timed exercise step of a workout class. It shows the exercise title and an animated GIF
 * read from assets, counts 40 seconds down on a text view and a progress bar, and at zero plays a
 * whistle, speaks the next exercise and opens the following pause screen. Every timer and button
 * shares the isPaused and isCanceled flags, which decide whether a running CountDownTimer keeps
 * updating or cancels itself; the play button starts a new timer from the last recorded remaining
 * time. The left and right buttons jump to the neighbouring pause screens, and the close button
 * and the back key both open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Length of the step in seconds, set to 40 in onCreate and used both for the timer length and
     * as the progress divisor.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back actions and by the navigation buttons; only
     * the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving this step, so a timer that still finishes does not open a
     * second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds value seen by a tick; the play button resumes the countdown from here.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity and starting the
        // countdown again from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z66);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read whole into a byte array before being handed to the view; if it cannot
        // be opened, the exception is swallowed and the GIF view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer9);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing makes the running timer cancel itself; coming back from the detail
                // screen does not resume it, the user must press play.
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i); }});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so timeInMs below is 40000.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12NoEquip(MainActivity9.this); }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnPlay = (ImageView)findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play only acts after a pause, so tapping it during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, but it starts from
                // the saved remaining time.
                countDownTimer = new CountDownTimer(remaining, 100) { //delay

                    public void onTick(long millisUntilFinished) {
                        // The pause and cancel flags are checked on each tick, so a stale timer
                        // ends itself on its next tick, up to 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((long) duration * 10));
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

                // The "voz" preference defaults to true, so speech is on until it is turned off.
                if(sharedPref.getBoolean("voz", true)) {
                    String ejName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejName);
                }
            }
        });

        ImageView btnStop = (ImageView) findViewById(R.id.pausa);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa); }
                // Only the flag is set; the timer stops on its next tick and timeRemaining keeps
                // the value to resume from.
                isPaused = true; }});

        ImageView btnLeft = (ImageView)findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot start another pause screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ej1 = ejercicioName;
                    ttsManager.initQueue(pausa + ej1); }

                // Goes to Pause_9, while the right button and the natural end of the countdown go
                // to Pause_10.
                Intent pause = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(pause);
                // Passing 0 for both animations switches off the transition, and finish removes
                // this step from the back stack.
                overridePendingTransition( 0, 0);
                finish();} });

        ImageView btnRight = (ImageView)findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ej1 = ejercicioNext;
                    ttsManager.initQueue(pausa + ej1); }

                Intent pause = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(pause);
                overridePendingTransition( 0, 0);
                finish();} });

        // Salir de la rutina.
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself; pausing stops the countdown while it is open.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true; }});

        // Compartir la rutina.
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND shown through a chooser, so the user picks the target
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with")); }});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up after the listeners are attached; no click can run before onCreate
        // returns, so ttsManager is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // 40 * 1000 = 40000 ms, well within int range.
        long timeInMs = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMs, 100) { //delay

            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) { //Pausa y Cancelar
                    // Integer division truncates, so 39950 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0; the bar goes from 100 down to 0 over the step.
                    int progress = (int) (millisUntilFinished/((long)duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); //Cancel timer
            }}

            public void onFinish() {
                // Skips the finish actions when the step was paused or left, even if the timer
                // reached zero.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); }
        }.start();

        //INSTERSTICIALISMO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Loading again after each close means a later show call has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested here so it can load while the exercise runs.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, such as on return from the
     * detail screen, even though the countdown stays paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); }

    /**
     * Super is not called, so back never closes the step directly; it opens the exit dialog and
     * pauses instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true; }

    /**
     * An inner class so its listeners can reach the activity's flags, ad and finish; the
     * constructor builds and shows the dialog, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on the back key, with the same effect as
            // Continue.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView CerrarCuadroDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            CerrarCuadroDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started first, then the interstitial is shown over it
                    // and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class)); //INTENT
                    mInterstitialAd.show();
                    // Keeps the timer from opening a pause screen if it finishes before the
                    // activity is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses; isPaused stays true, so the countdown waits for the play
            // button.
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
     * Reached only from a timer's onFinish when neither flag is set, that is, when the full time
     * ran out.
     */
    private void onCountdownFinish() {

        // Clears the bar, since the last tick may have left it just above zero.
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, like "voz".
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ej1 = ejercicioNext;
            ttsManager.initQueue(pausa + ej1); }

        Intent pause = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(pause);
        overridePendingTransition( 0, 0);
        finish();
    }

    //////-----BANNER
    private void setUpBottomBanner() {

        // The request registers a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner shows whatever it loads.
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

        // Banner pause and resume follow the activity lifecycle so it does not refresh while the
        // activity is in the background.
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
        // Cancelling here keeps a timer from touching views or starting a pause screen after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////INTERSTICIAL

    private void requestNewInterstitial() {
        // A new request is built on each call; it runs once from onCreate and again after each
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
