/*
 * Runs one timed exercise screen of a workout routine. It loads the exercise's texts and animated
 * GIF, counts 40 seconds down on a text view and a progress bar, and then moves on to the next
 * pause screen. The countdown, the Pause and Continue buttons and the navigation handlers
 * coordinate through the shared isPaused, isCanceled and timeRemaining fields. A running timer
 * cancels itself on its next tick once either flag is set, and Continue starts a fresh timer from
 * the last remaining time. Spoken cues and a whistle depend on the "voz" and "pito" preferences,
 * and a banner and an interstitial ad are loaded through Google Mobile Ads.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, parsed in onCreate; it sets the length of the first timer and is
     * also the divisor base of the progress formula.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by Pause, info, share, close and back; a running timer checks it on each tick and
     * cancels itself, and Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen leaves for a pause screen or the routine list, so a late tick or finish
     * cannot reach onCountdownFinish; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick, kept so Continue can restart from there; it stays 0
     * until the first tick arrives.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken when moving forward to Pause_4.
     */
    String ejercicioNext;
    private AdView mBottomBanner;

    /**
     * Added as a test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content of this screen: name and description come from string resources, the GIF
        // is read from the app assets, and the video id is only passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z42);
        ejercicioDesc = getResources().getString(R.string.Desc_z42);
        ejercicioGif = "z42.gif";
        ejercicioVideo = "KM56YRZ-RJ8";

        ejercicioNext = getResources().getString(R.string.z52);

        ImageView miniImage = (ImageView) findViewById(R.id.image);
        miniImage.setImageResource(R.drawable.clases_13);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;

        try {
            // Reads the whole GIF into memory for GifImageView; if the asset cannot be opened the
            // exception is ignored and the view stays without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Local final copies captured by the info listener below.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the exercise's four values; isPaused makes the
                // countdown stop at its next tick, and it stays stopped after returning until
                // Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // initialize preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // exercise duration in seconds
        String durationString = "40";

        // With "40", duration is 40 s, so the first timer gets 40000 ms and the progress divisor
        // becomes 400.
        duration = Integer.parseInt(durationString);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown still while the info dialog is open.
                new DialogInfoClases13NoEquip(MainActivity3.this);
            }
        });



        // ADD AD BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, since otherwise the current timer is still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer object before the field is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start the countdown timer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update progress bar here
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // This code will be executed when the countdown is finished
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue when the "voz" preference is on or has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }


            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The countdown is not cancelled here; the isPaused flag makes the timer cancel at
                // its next tick, and timeRemaining keeps the last ticked value for Continue.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_weiter);
                }
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so neither a pending tick nor onFinish of the
                // running timer can also start Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausaejerc = ejercicioName;
                    // Announces the pause followed by this exercise's own name before going back
                    // to Pause_3.
                    ttsManager.initQueue(pausa + pausaejerc);
                }
                // The transition animation is disabled and the activity finishes, so this screen
                // is not left on the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Announces the pause with the next exercise's name, the same cue and target that
                // onCountdownFinish uses when the time runs out.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausaejerc = ejercicioNext;
                    ttsManager.initQueue(pausa + pausaejerc);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the local reference is not used
                // afterwards.
                DialogCerrarRutina MostrarPopupCerrarRutina;
                MostrarPopupCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Shares a fixed store link as plain text through the system chooser.
            Intent compartir = new Intent(Intent.ACTION_SEND);
            compartir.setType("text/plain");
            compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(compartir, "Share with"));
        });

        // Initialize progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar drains from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);

        // Initialize countdown timer
        textView = findViewById(R.id.timer);
        // The speech helper is created here, before any click can reach the handlers that call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Convert duration to milliseconds
        long durationInMillis = duration * 1000L;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Each tick refreshes the seconds label, the bar and timeRemaining; the label
            // truncates, so 39999 ms shows 39.
            public void onTick(long millisUntilFinished) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Maps the remaining time from 100 down to 0: 40000 / 400 = 100 at the start
                    // and 20000 / 400 = 50 halfway; the division is integer, so 399 ms already
                    // gives 0.
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this check, a timer reaching its end after Left, Right or exit was
                // pressed would still open Pause_4.
                if (isPaused || isCanceled) return;
                // This code will be executed when the countdown is finished
                onCountdownFinish();
            }
        }.start();


        // ADD AD FULLSCREEN EN CAMBI DE ACTIVIDAD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each close requests a new ad, so a later show has one loading or ready.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility, starting in onStart and stopping in onStop; the
        // countdown is not touched by either.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it opens the exit dialog and
        // pauses the countdown instead.
        DialogCerrarRutina MostrarPopupCerrarRutina;
        MostrarPopupCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; its close and continue
     * buttons only dismiss it, leaving the exercise paused until the on-screen Continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView BtCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button BtSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BtContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            BtCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            BtSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Vuelta al Inicio desde popup cerrar rutina
                    Intent j = new Intent(getApplicationContext(), Clase13Activity.class);
                    startActivity(j);

                    // show() is called right after the routine screen is started. If the
                    // interstitial has not finished loading, no ad is shown. Afterwards the dialog
                    // is dismissed and this activity finishes.
                    mInterstitialAd.show();
                    // Marks the countdown as cancelled, so a timer that is still running cannot
                    // call onCountdownFinish after this screen is gone.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            BtContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /**
     * Reached only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle if "pito" is on and speaks the next exercise if "voz" is on. Then it replaces this
     * screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String pausaejerc = ejercicioNext;
            ttsManager.initQueue(pausa + pausaejerc);
        }

        // Start the next activity
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Uses the same request setup as requestNewInterstitial; the listener's callbacks are
        // empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Banner pause and resume follow the activity lifecycle; the null check skips the call
        // when no banner view was found.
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
        // Cancels the latest timer so no tick touches the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Called once at creation and again after each close, so the exit dialog's show() finds an
        // ad only once a load has completed.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }


}
