/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * animation, counts down a fixed number of seconds on a text timer and progress bar, and then
 * moves on to a pause screen. Pause, info, share and close set the shared isPaused flag. The
 * running timer checks that flag on each tick and cancels itself, keeping the last remaining time
 * in timeRemaining. Continue builds a new timer from that saved time. The left and right arrows
 * and the end of the countdown set isCanceled, optionally announce the next step by voice, and
 * replace this activity with one of two pause screens. A banner ad and an interstitial ad are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Registered as a test device in both the banner request and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that interrupts the exercise. Running timers read it on each tick and
     * stop themselves, and only the Continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving for another screen, so a tick or finish callback that is
     * still pending cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left when the last active tick ran. Continue uses it as the length of the new
     * timer, so a resumed countdown picks up where the paused one stopped, to within one 100 ms
     * tick.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno8 dialogInfowo = new DialogInfoClases5Nivel1Entreno8(MainActivity3.this);

            }
        });

        // Exercise data for this screen. The name titles the page and is spoken by the left arrow,
        // and the next name is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // titulo
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the view is left without an animation and the screen still works.
        InputStream inputStream = null;
        byte[] bytes;
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){
        }

        // Final copies so the anonymous listener below can pass them to the detail screen as
        // intent extras.
        final String titu = ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Opens the exercise detail screen and pauses first, so the countdown is held while the
        // user is away.
        LinearLayout info_z01 = (LinearLayout)findViewById(R.id.info);
        info_z01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // oculta los demas imageview
        ((ImageView)findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It sets the first timer to 25 × 1000 = 25000 ms and scales
        // the progress bar in every tick.
        duration = Integer.parseInt(("25"));
        // admod
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Progeressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so its fill is mirrored as the progress value
        // falls.
        progressBar.setRotation(180f);
        // Textview Countdown
        textView = (TextView) findViewById(R.id.timer);

        // The voice prompts below queue text through this manager, so it is initialised before any
        // button can be pressed.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the exercise is paused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //CountDownTimer

                if (countDownTimer != null) {
                    // Cancels any earlier timer before it is replaced, so two timers never update
                    // the same views.
                    countDownTimer.cancel();
                }
                // The replacement timer runs only for the time saved at the last tick, not the
                // full duration, and ticks every 100 ms like the first one.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if ( !isPaused && !isCanceled  ) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Progress is remaining milliseconds divided by duration × 10. With 25
                            // seconds the divisor is 250, so 25000 ms gives 100 and 12500 ms gives
                            // 50.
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

                };

                countDownTimer.start();
                // Voice prompts are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(tts);

                }

            }
        });

        //Pause
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Stops only the animation and sets the flag. The timer notices the flag on its next tick
        // and cancels itself, which preserves timeRemaining for Continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pre_ejercicio = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pre_ejercicio );
                }
                isPaused = true;

            }
        });


        //left
        ImageView l = (ImageView) findViewById(R.id.left);
        // Backward navigation: marks the screen canceled before leaving, announces the current
        // exercise, and replaces this activity with the earlier pause screen without a transition
        // animation.
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pre_siguiente = (getResources().getString(R.string.pausa));
                    String siguiente_ejercicio = ejercicioName;
                    ttsManager.initQueue(pre_siguiente + siguiente_ejercicio);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }});

        // right
        ImageView r = (ImageView) findViewById(R.id.right);
        // Forward navigation: same steps as the left arrow, but it announces the next exercise and
        // opens the later pause screen, as the countdown does when it finishes.
        r.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pre_siguiente = (getResources().getString(R.string.pausa));
                    String siguiente_ejercicio = ejercicioNext;
                    ttsManager.initQueue(pre_siguiente + siguiente_ejercicio);
                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }});




        // close
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        // Pauses the exercise and asks whether to leave the routine. The dialog shows itself from
        // its constructor, so the instance is not kept.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the exercise while the system share sheet offers a plain-text link to the app.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"
                );
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Countdown
        long millisInFuture = duration * 1000; // Duración en milisegundos.
        // A 100 ms interval keeps the text and the bar smooth and makes a pause take effect within
        // a tenth of a second.
        long countDownInterval = 100; // Intervalo de tiempo entre cada tick en milisegundos.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // On a 24900 ms tick the integer division shows "24", so the text counts whole
                // seconds rounded down.
                if ( !isPaused && !isCanceled  ) {

                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled this timer ends itself. Only Continue can start a
                    // new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer paused near zero could still finish and navigate
                // away.
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }

        };

        // The countdown starts as soon as the screen is built, with isPaused false, so no button
        // press is needed to begin.
        countDownTimer.start();

        //admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial each time one is closed, so one is ready for the next
                // exit.
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }

    //fin del onCreate

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the animation whenever the activity becomes visible again, for example on
        // return from the detail screen. The countdown stays held until Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back button behaves like the close button: it pauses and offers to leave, rather
        // than finishing the activity directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**end activity after timer/count down finish */
    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave it just above zero.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pre_siguiente = (getResources().getString(R.string.pausa));
            String siguiente_ejercicio = ejercicioNext;
            ttsManager.initQueue(pre_siguiente + siguiente_ejercicio);
        }
        // Same destination as the right arrow, so finishing the countdown and skipping forward
        // lead to the same pause screen.
        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();


    }

    /**
     * Builds a request that registers the test device and loads it into the bottom banner. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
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
        // The banner is paused and resumed with the activity's own lifecycle.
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
        // Stops a timer that may still be running, so it cannot tick or navigate after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request new ad
    ///metodo interstritial
    private void requestNewInterstitial() {
        // Each load uses a new request with the same test device registration as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Cuadro de  dialogo para Cancelar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit-confirmation dialog. The close icon and the "no" button only
         * dismiss it, which leaves isPaused set, so the user must press Continue to resume the
         * countdown.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back also dismisses it, with the same paused
            // result.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button no = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes every activity in this task and then starts the routine's overview
                    // screen, so the back stack does not lead back into the exercise.
                    finishAffinity();
                    startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase5Nivel1Entreno8.class));
                    mInterstitialAd.show();

                    // Set after leaving so that any remaining timer callback on this screen does
                    // nothing.
                    isCanceled = (true);
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
