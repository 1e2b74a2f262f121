/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 35 seconds with a text readout and a progress bar, and then opens the next
 * pause screen. Two booleans, isPaused and isCanceled, are the shared state: most buttons and
 * dialogs set them, and each tick and finish callback of the current CountDownTimer checks them,
 * so the timer cancels itself or skips its completion. Pausing keeps the last remaining time in
 * timeRemaining, and the continue button builds a fresh timer from it. Whistle and spoken cues
 * follow the "pito" and "voz" preferences, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Default preferences, read again at each event, so a change to "voz" or "pito" applies from
     * the next cue on. Both keys count as on when they are unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause, info, share, close and back actions, and cleared only by the continue
     * button. A running timer checks it on every tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through the previous or next button or the exit dialog, so a timer
     * that is still ticking stops and its onFinish returns early. The continue button clears it
     * again.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    java.lang.String ejercicioName;
    java.lang.String ejercicioDesc;
    java.lang.String ejercicioGif;
    java.lang.String ejercicioVideo;
    java.lang.String ejercicioNext;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the divisor that turns
     * remaining milliseconds into bar progress.
     */
    private int duration;
    /**
     * Remaining milliseconds as last written by a tick that ran while neither flag was set. The
     * continue button starts its new timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Identifier passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Builds and shows the exit confirmation inside its constructor. The instance keeps no state,
     * and callers create it only for this effect. Because the dialog is cancelable, back closes it
     * like the close icon does, and isPaused stays as the caller set it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout draw its own shape instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this task's activities before the routine overview
                    // opens. isCanceled then stops any countdown still ticking, so it cannot open
                    // Pause_7 after the user has left.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only dismisses the dialog, and isPaused stays true, so the countdown
                    // stays stopped until the screen's continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With portrait fixed, rotating the device does not recreate the activity and rerun
        // onCreate, which would start a fresh 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The animation stops and the countdown is flagged as paused before the
                        // info dialog appears, so the timer cancels itself on its next tick.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        new DialogInfoClases5Nivel1Entreno2(MainActivity6.this);
                    }
                });


        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);
        // Local copies that the anonymous info listener below can capture, since Java lets inner
        // classes use only effectively final locals.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        // INIT LAYOUT
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. On an IOException the
        // view stays empty and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // BUTTONS
        ((ImageView) findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        // The countdown is paused first, so it cannot run out while the detail
                        // screen is in front. That screen receives the title, description, GIF
                        // asset name and video id as extras.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", videoId);
                        startActivity(intent);
                    }
                });
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // This must be assigned before the countdown starts, because the timer callbacks read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This gives 35 seconds, so the first timer below runs for 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads at once. onResume, onPause and onDestroy then pass lifecycle events on
        // to it.
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPaused) return;
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // The flags have just been cleared, so an old timer that has not yet
                        // cancelled itself on a tick would keep running. Cancelling it here stops
                        // two timers from updating the same text and bar.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Verifica si el temporizador ha sido pausado o cancelado
                                if (isPaused || isCanceled) {
                                    cancel(); // Cancela el temporizador si isPaused o isCanceled es verdadero
                                } else {
                                    // Actualiza la vista o realiza cualquier otra acción necesaria
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // This is the same formula as the first timer. With duration
                                    // 35 the divisor is 350, so 35000 ms left gives 100 and 17500
                                    // ms gives 50.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    // The time is saved only on active ticks, so a later resume
                                    // starts from the last tick before the pause.
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                // Aquí llamamos a la acción cuando el contador finaliza
                                onCountdownFinish();
                            }
                        };
                        countDownTimer.start();
                        // The spoken continue cue plays after the new timer has started, and only
                        // when "voz" is on or unset.
                        if (sharedPref.getBoolean("voz", true)) {
                            final java.lang.String continuar = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(continuar);
                        }
                    }
                });
        ((ImageView) findViewById(R.id.pausa))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the flag is set here. The timer is not cancelled directly but stops
                        // itself on its next tick, and timeRemaining keeps its last value for a
                        // later resume.
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            final java.lang.String pausa = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pausa);
                        }
                        isPaused = true;
                    }
                });
        ((ImageView) findViewById(R.id.left))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set before leaving so this activity's running timer
                        // cancels itself and cannot fire onFinish and open Pause_7 as well.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            final java.lang.String pausa = getResources().getString(R.string.pausa);
                            final java.lang.String name = ejercicioName;
                            // The cue spoken on going back names this exercise, while the next
                            // button and completion name ejercicioNext instead.
                            ttsManager.initQueue(pausa + name);
                        }
                        // The previous button goes back to Pause_6, while the next button and
                        // timer completion go to Pause_7.
                        Intent cerrar = new Intent(MainActivity6.this, Pause_6.class);
                        startActivity(cerrar);
                        // After startActivity this removes the switch animation. finish then
                        // removes this screen from the back stack, so pressing back on the pause
                        // screen does not return here.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        ((ImageView) findViewById(R.id.right))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flags are set in the same order as for the previous button, so the
                        // running timer cannot also reach Pause_7 through its onFinish.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            final java.lang.String pausa = getResources().getString(R.string.pausa);
                            final java.lang.String siguiente = ejercicioNext;
                            ttsManager.initQueue(pausa + siguiente);
                        }
                        Intent cerrar1 = new Intent(MainActivity6.this, Pause_7.class);
                        startActivity(cerrar1);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close shows the exit dialog and pauses the exercise. Choosing Continuar
                        // or the close icon leaves the countdown stopped until the continue button
                        // is pressed.
                        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

                    }
                });
        ((ImageView) findViewById(R.id.buttonShare))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Share pauses the exercise and offers plain text through the system
                        // chooser. The countdown stays stopped after the user returns.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        final java.lang.String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                });

        // --- CUSTOM COUNTDOWN TIMER ---
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it empties from the
        // side opposite its normal fill direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is set up before the first timer starts, because the finish callback and the button
        // handlers speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed as int: 35 × 1000 = 35000 ms, far inside the int range.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long msUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + msUntilFinished / 1000);
                    // The divisor is duration × 10 = 350. So 35000 ms gives 100, 17500 gives 50
                    // and 349 gives 0. The text line above uses integer division, so 17500 ms
                    // shows as 17.
                    int progress = (int) (msUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msUntilFinished;
                }
            }
            public void onFinish() {
                // If the user paused or left before the end, nothing happens here. After a resume,
                // the replacement timer handles completion through onCountdownFinish.
                if (isPaused || isCanceled) return;
                // The last tick may have left a small value, so the bar is emptied explicitly.
                progressBar.setProgress(0);
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final java.lang.String pausa = getResources().getString(R.string.pausa);
                    final java.lang.String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                // When the exercise ends, it moves forward to Pause_7, the same screen the "right"
                // button opens.
                Intent cerrar1 = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(cerrar1);
                overridePendingTransition(0, 0);
                finish();

            }
        };
        countDownTimer.start();

        // --- ADVERT ---
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // This is the first load. The onAdClosed listener above requests another load each time an
        // interstitial is dismissed.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, for example on return from the
        // detail screen. The countdown does not restart here and stays paused until continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while the screen is not visible, and the timer is left as it is.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen. It shows the exit dialog and
        // pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * This is the completion path for resumed timers. It mirrors the initial timer's onFinish: it
     * empties the bar, plays the optional whistle and voice cue, then replaces this screen with
     * Pause_7.
     */
    private void onCountdownFinish() {
        // This is reached only from the resumed timer's onFinish, after its flag check has passed.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final java.lang.String pause = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds a request that names DEVICE_ID as a test device and loads it into the banner. The
     * listener callbacks are empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Passes the activity's resume and pause on to the banner, so the ad view follows the
        // screen's lifecycle.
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
        // Cancels any countdown still running when the screen is destroyed, whatever state the
        // flags are in.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request the same way as the banner does and loads it into the interstitial. It is
     * called once during creation and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
