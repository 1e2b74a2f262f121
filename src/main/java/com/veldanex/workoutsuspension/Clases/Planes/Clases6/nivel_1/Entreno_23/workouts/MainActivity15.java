/*
 * A timed exercise screen that shows a looping GIF, counts down 35 seconds with a progress bar and
 * spoken cues, and lets the user pause, resume, read details, share, or leave. onCreate wires
 * every button and starts the first countdown. The Pause and Continue buttons share the isPaused,
 * isCanceled and timeRemaining fields with each running timer: a paused timer cancels itself, and
 * Continue starts a fresh timer from the last recorded remaining time. When the time runs out,
 * onCountdownFinish resets the display and plays whistle and voice cues according to the "pito"
 * and "voz" preferences. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    // Este es el identificador de los dispositivos de pruebas
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Banner shown at the bottom; it is loaded in setUpBottomBanner and follows the activity's
     * resume, pause and destroy calls.
     */
    private AdView mBottomBanner;
    /**
     * Reloaded after every close, so a fresh ad is ready when the exit dialog shows it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Created after all the listeners are wired, but before any of them can run, because clicks
     * only arrive once onCreate has returned.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * True while the countdown should stand still; set by pause, info, share, close and back, and
     * cleared only by Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen, so a timer still ticking cancels itself on its next
     * tick.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick of a running timer; Continue restarts from this value,
     * and 0 marks a finished countdown.
     */
    private long timeRemaining = 0;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the start time and scales the progress bar.
     */
    private int duration;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer8, ejer9, ejer10, ejer15;

    /**
     * Builds the screen for one fixed exercise and starts its countdown at once, without waiting
     * for any button.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Freezes the GIF and flags the countdown as paused while the info dialog is open;
                // the dialog is built here and is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno23 dialog = new DialogInfoClases6Nivel1Entreno23(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides five exercise views of the shared layout that this screen does not use.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown; it resumes only when the user
                // returns and presses Continue.
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;

                Intent i = new Intent(MainActivity15.this, DetailActivityClases.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        // LAS INFO EJER
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer below starts from 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Todo Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // For example, a pause at 20340 ms leaves timeRemaining at that value, and
                // Continue then counts down from 20340.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continue does nothing unless the countdown is paused and has time left, so only
                // one timer counts down and a finished countdown is not replayed.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the callbacks repeat those of the first timer in onCreate.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Each tick checks the flags and the timer cancels itself. Pausing
                        // therefore takes effect on the next tick, up to 100 ms later.
                        if (isPaused || isCanceled) {

                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the remaining share of the duration as a whole percent: 17500
                            // / (35 * 10) = 50.
                            int max = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(max);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays unless the "voz" preference is off; the default is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

            }
        });

        // Todo Boton Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Only flags the pause; the running timer notices the flag on its next tick and
                // stops, leaving timeRemaining at the last value it wrote.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        // Todo Boton para Atras
        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Both flags are set, so the old timer cancels itself and its onFinish skips the
                // end cues after the screen is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message1 = getResources().getString(R.string.pausa);
                    String message2 = ejercicioName;
                    ttsManager.initQueue(message1 + message2);
                }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Todo Boton para Adelante
        ImageView right= findViewById(R.id.right);
        // There is no forward step from this screen.
        right.setVisibility(View.GONE);

        // Todo Boton para Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // countdown stays paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Todo boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text body through the system share chooser and pauses the
                // workout while the user shares.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties towards the other end as the
        // percentage drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is evaluated in int before being widened to long; at 35 seconds that is
        // 35000 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    this.cancel();
                } else {
                    // Integer division truncates, so 34950 ms shows as 34 and the display reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int max = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(max);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that reaches zero while paused or cancelled ends silently and leaves
                // timeRemaining at its last tick, so Continue can still run out the rest.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // INTER
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial gets a listener that requests a new ad after each close; the first
        // request is made right after.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF each time the activity becomes visible, including the first time after
     * onCreate.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit dialog and pauses the countdown, like the
     * close button.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer that finished while neither paused nor cancelled; setting
     * timeRemaining to 0 stops Continue from restarting the countdown afterwards.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // Whistle and voice are separate preferences, and each is on unless set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.end);
            ttsManager.initQueue(message);
        }
    }

    /**
     * Each call builds a new request that includes the test device and starts loading the next
     * interstitial.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once from onCreate; its listener callbacks are empty.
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

    /**
     * Cancelling here keeps a running timer from updating views after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Exit confirmation dialog; the constructor builds it, wires its three buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or by tapping outside, which, like Cerrar and
            // Continuar, only closes it and leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the rounded layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Sale al plan del entrenamiento y muestra el anuncio
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // The plan screen is started before the ad is shown, so the interstitial
                    // appears over it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown resumes when the user presses the screen's
            // Continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
