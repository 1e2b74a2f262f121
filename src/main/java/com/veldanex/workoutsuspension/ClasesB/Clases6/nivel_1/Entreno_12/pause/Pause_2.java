/*
 * Runs a timed rest screen between two exercises of a workout. It shows the next exercise's title
 * and animated GIF, counts down 65 seconds on a text timer and a progress bar, then opens
 * MainActivity2. The isPaused and isCanceled flags are read or written by the screen's button
 * handlers and by the timer callbacks. A callback that sees either flag set cancels its timer, and
 * the continue button restarts from the time saved in timeRemaining. The skip buttons jump forward
 * to MainActivity2 or back to MainActivity1. The close button and the back key open a confirm
 * dialog whose exit choice returns to Clase6Nivel1Entreno12 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicioName is both the on-screen title and the text spoken when moving on, while
     * ejercicio0Name is spoken only when stepping back to the previous exercise.
     */
    String ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioName, ejercicio0Name;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Set by every handler that covers or leaves this screen; only the continue button clears it,
     * so the countdown stays stopped until the user resumes it explicitly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the dialog's exit button so that a timer still running cannot
     * reach onFinish and open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last value seen by an active tick; it stays 0 until the first tick runs, and the
     * continue button restarts from it.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEntrenos = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoEntrenos.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping the GIF and setting isPaused also halts the countdown, because
                        // the next tick sees the flag and cancels its timer.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases6Nivel1Entreno12(Pause_2.this);
                    }

                }
        );

        //Obtenemos recursos del ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_11);
        // ejercicioDesc is filled from the same string resource as the title, so the detail screen
        // gets the name as its description.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // These final copies fix the four values that the info click handler puts into the detail
        // intent.
        final String gif = ejercicioGif, desc = ejercicioDesc, titu = ejercicioName, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent detailIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                        detailIntent.putExtra("titulo", titu);
                        detailIntent.putExtra("desc", desc);
                        detailIntent.putExtra("gif", gif);
                        detailIntent.putExtra("video", video);
                        startActivity(detailIntent);
                    }
                });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pause
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // shared pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion de la pausa en segundos
        duration = Integer.parseInt("65");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it shrinks from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        final ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                });

        // View.OnClickListener para Continuar
        ImageView buttonContinuar = (ImageView) this.findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored unless the countdown is paused, which keeps a second timer
                // from starting alongside one that is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(proximo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one replaces it, so only one of them can
                // ever reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The countdown restarts from the saved remainder rather than from the full
                // duration. For example, after a pause at 40,300 ms it resumes from 40,300 and
                // shows 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 65 × 10 = 650. That gives 65,000 / 650 = 100 at the
                            // start and 32,500 / 650 = 50 halfway, so the progress runs from 100
                            // down toward 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or skipped screen cancels on its next tick, which leaves
                            // timeRemaining at the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Returns early when a pause or skip arrives after the last tick, so no
                        // whistle plays and no navigation happens.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity together with the ones below it in
                        // the task, so MainActivity2 becomes the only screen of the workout left.
                        finishAffinity();
                    }

                }.start();
            }
        });


        // View.OnClickListener para Pause
        ImageView buttonPause = (ImageView) this.findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; the isPaused flag makes the next tick cancel
                // it, which keeps the remaining time for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        final ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog leaves isPaused set, so closing it with its continue option
                        // does not resume the countdown; the screen's continue button has to be
                        // pressed.
                        new DialogCerrarRutina(Pause_2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


        // View.OnClickListener para saltar al siguiente ejercicio (Right)
        ImageView buttonSkipRight = (ImageView) this.findViewById(R.id.right);
        buttonSkipRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick. Unlike the timer's
                // own onFinish, this handler calls finish(), so the activities below this one stay
                // in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // View.OnClickListener para volver al ejercicio anterior (Left)
        ImageView buttonSkipLeft = (ImageView) this.findViewById(R.id.left);
        buttonSkipLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back speaks the previous exercise's name and opens MainActivity1, again
                // using finish() so the task below is kept.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = ejercicio0Name;
                    ttsManager.initQueue(continuar);
                }
                Intent myIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The first countdown starts at 65,000 and runs the same tick and finish logic as the one
        // the continue button creates.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // A new ad is requested whenever the interstitial is closed, so the object has another ad
        // loading for a later show() call.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial so the dialog's exit button has an ad to show.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, whether or not isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirm dialog and pauses the countdown instead of leaving the
        // screen directly.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a banner request marked with DEVICE_ID as a test device and attaches a listener whose
     * callbacks do nothing.
     */
    @SuppressWarnings("CheckResult")
    private void setUpBottomBanner() {

        // Call the loadAd method on the adView object to request an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Código a ejecutar cuando un anuncio es obtenido
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad
                // and is returning to the application
            }

        });
    }

    @Override
    public void onResume() {

        // Code to be executed each time the activity is resumed
        super.onResume();
        // The banner is resumed and paused along with the activity; the null checks only matter
        // before onCreate has assigned it.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {

        // Code to be executed each time the activity is paused
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {

        // Code to be executed when the activity is destroyed and removed from the memory
        super.onDestroy();
        // The countdown is cancelled when the activity is destroyed, so its callbacks cannot touch
        // views or start screens afterward.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC"; //Test

    /**
     * Dialog cerrar rutina
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a touch outside dismiss the dialog, which acts
            // like its close and continue buttons.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show through without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity clears this workout's activities before the class screen
                    // starts. Setting isCanceled then stops any pending tick or onFinish of the
                    // paused timer from navigating again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
