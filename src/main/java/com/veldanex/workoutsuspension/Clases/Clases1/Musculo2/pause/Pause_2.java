/*
 * Runs a 40-second rest countdown before the next exercise. It shows that exercise's name, looping
 * GIF, progress bar and seconds left, then opens MainActivity2 when the count reaches zero. The
 * isPaused and isCanceled flags are set by the pause, info, share, close, arrow and Back actions.
 * Each timer reads them on every tick and in onFinish, so a running timer cancels itself at its
 * next tick and does not advance. Resuming through continuar builds a new timer from
 * timeRemaining, the value saved on the last tick. The arrows jump to MainActivity1 or
 * MainActivity2, and the exit dialog leaves to Clase1ActivityMusculo1 and shows an interstitial.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to every ad request built in this class, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Source of the "pito" and "voz" flags, each read with a default of true, which gate the
     * whistle and the spoken cues.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must stay above zero.
     */
    private int duration;
    /**
     * Set by every action that interrupts the countdown. A timer only stops when its own onTick
     * sees the flag, so the stop lands at the next tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left for good (arrows or exit). continuar clears it again
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran while not paused. This is the only state
     * carried from one timer to the next.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;


    /**
     * Used only as the voice cue when the left arrow returns to MainActivity1.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, sent to the detail screen, and spoken when the countdown ends or the
     * right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device cannot recreate the activity and rerun
        // onCreate, which would start a fresh 40-second timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z18);
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        // Asset file name. It is read from the app's assets below and also passed to the detail
        // screen under the "gif" key.
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // The whole GIF is read into a byte array and handed to the view. If the asset cannot
            // be opened or read, the IOException is dropped and the screen carries on without an
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer2);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its color with colorRojo, so only the
        // ejer2 icon turns red.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_01);


        // Final copies let the anonymous click listener below capture these values and send them
        // as extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing before the detail screen opens freezes the countdown at its next tick.
                // On return the user resumes it with continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. With "40", millisInFuture below is 40 * 1000 = 40000 ms.
        String time = "40";

        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it is drawn from the opposite end while progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before any timer or button can hand text to initQueue.
        ttsManager.init(Pause_2.this);
        long millisInFuture = (long) duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown the same way as the pause button, but without a voice cue.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClasesM2NoEquip dialog = new DialogInfoClasesM2NoEquip(Pause_2.this);

            }
        });

        // First timer: the full duration, with a tick interval argument of 100 ms. Each tick
        // either cancels the timer or refreshes the label, bar and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long leftTimeInMilliseconds) {

                // Cancelling from inside onTick is the only way the pause flags stop this timer.
                // timeRemaining therefore keeps the value from the last tick before the pause.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Whole seconds, truncated: 39950 ms is shown as 39, and anything under 1000
                    // ms as 0.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                    // remaining time as a percentage of the full duration
                    final int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50,
                    // and 399 ms gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;

                }
            }

            public void onFinish() {
                // A finish reached while paused or cancelled does nothing. The screen advances
                // only when the countdown has run down without interruption.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String talk = ejercicioName;
                    ttsManager.initQueue(talk);
                }

                progressBar.setProgress(0);

                Intent pause = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finishAffinity clears the whole task, so Back from MainActivity2 cannot return
                // to this pause screen or the screens before it.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, and the countdown is then paused.
                // Closing the dialog any way but Salir leaves it stopped until continuar.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused before the system chooser opens, so time does not run
                // out while sharing.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only a paused countdown can be resumed. A tap while a timer is counting does
                // nothing, which keeps a second timer from starting beside the running one.
                if (!isPaused) {
                    return;
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(talk);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is also cancelled directly. If continuar comes before that timer's
                // next tick, the flags cleared above would otherwise let it keep counting
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a fresh timer from the saved timeRemaining instead of restarting
                // the old one. If timeRemaining is still 0, the pause came before the first tick,
                // and this timer finishes at once and moves on to MainActivity2.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long leftTimeInMilliseconds) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                            // Progress is still taken against the full duration, so a timer
                            // resumed at 20000 ms starts the bar at 50, not 100.
                            final int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;

                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String talk = ejercicioName;
                            ttsManager.initQueue(talk);
                        }

                        progressBar.setProgress(0);

                        Intent pause = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(pause);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the flag is set here. The running timer cancels itself at its next tick,
                // and timeRemaining holds the value continuar will resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talk);

                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled, not just isPaused, also stops any timer still ticking, so it
                // cannot fire onFinish and start MainActivity2 after this screen has moved
                // elsewhere.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue here uses ejercicio0Name, not the name of the exercise this
                    // pause leads into.
                    String talk = ejercicio0Name;
                    ttsManager.initQueue(talk);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen. Unlike finishAffinity when the timer ends, it
                // keeps the activities below it in the task.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown. Both flags stop the timer, so it cannot open
                // MainActivity2 again later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String talk = ejercicioName;
                    ttsManager.initQueue(talk);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The ad is requested once here and again after every close, so a new ad is loading for
        // the next time the exit dialog shows one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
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
        // Paired with onStop: the GIF animation restarts each time the screen becomes visible
        // again.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. Like the close button, it opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog entirely in its constructor. The instance keeps no state,
     * so callers only construct it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside closes it just like buttonCerrar and
            // buttonContinuar, with the countdown left paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens Clase1ActivityMusculo1, shows the interstitial over it, then closes
                    // this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the banner once from onCreate. The listener's callbacks are empty, so load and close
     * events change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling the current timer keeps it from calling back into this activity after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call. It is called from onCreate and from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
