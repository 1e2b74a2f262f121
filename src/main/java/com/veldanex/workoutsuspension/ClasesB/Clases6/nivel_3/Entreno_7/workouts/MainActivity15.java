/*
 * Runs one timed exercise screen. It shows the exercise title and its looping GIF from assets. It
 * counts 40 seconds down with a reversed progress bar and a seconds label, and it can speak
 * pauses, resumes and the end, or play a whistle, when the "voz" and "pito" preferences allow.
 * Both preferences default to on. The fields isPaused and isCanceled link the controls to the
 * timer: once a control sets either one, the running timer cancels itself on its next tick, and
 * timeRemaining keeps the last ticked value so continue can start a fresh timer from it. The left
 * arrow moves to Pause_15, close and back open a leave-or-stay dialog, and leaving through that
 * dialog shows an interstitial ad that reloads after each close.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the click handlers read this field only when clicked, by
     * which time it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise and cleared only by continue; each tick checks
     * it and cancels the running timer when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good; besides stopping ticks it also blocks onFinish, so the
     * end sequence cannot run after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. It is 0 before the first tick and after
     * onCountdownFinish, and continue treats 0 as nothing left to resume.
     */
    private long timeRemaining = 0;
    private int duration; // Duration of the timer in seconds
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the activity recreation a rotation would cause, which would
        // run onCreate again and restart the countdown from 40 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // initialize views
        ImageView infoB = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the timer before the info dialog is built; closing that dialog
        // does not resume, so continue must be pressed.
        infoB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno7 dialog = new DialogInfoClases6Nivel3Entreno7(MainActivity15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";
        // Only ejer11 through ejer15 are hidden here; ejer10 stays visible and gets a tool icon
        // further down.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is dropped and the GIF view stays empty,
        // while the timer and controls still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Copied into locals so the anonymous listener below can capture them as effectively final
        // values.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF asset name and video id as
        // extras, pausing first so the countdown does not run on behind it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true; // pause the timer
                Intent activity = new Intent(MainActivity15.this, DetailActivityClases.class);
                activity.putExtra("titulo", titu);
                activity.putExtra("desc", des);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }

        });

        ImageView iconoEjer10 = findViewById(R.id.ejer10);
        iconoEjer10.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String stringValue = "40";
        // "40" parses to 40, which gives 40 000 ms for the first timer and a progress divisor of
        // 40 × 10 = 400.
        duration = Integer.parseInt(stringValue); // Set the duration of the timer (in seconds)
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // load ads
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early while the timer is running (not paused) or when timeRemaining is
                // 0, that is, before the first tick or after the countdown ended.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled here because isPaused is about to be false; if its
                // next tick had not come yet, it would keep running beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved timeRemaining, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division gives whole seconds, e.g. 12 900 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is calculated based on the remaining time
                            // and the total duration
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40 the divisor is 400, so 40 000 ms gives 100, 20 000
                            // ms gives 50, and the value reaches 0 at the end.
                            progressBar.setProgress(progressValue);
                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state ends this timer on the first tick after
                            // the flag changes; timeRemaining keeps the last running value for
                            // continue.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Covers a pause or exit that lands after the last tick but before the
                        // finish callback.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // getBoolean falls back to true, so speech is on unless "voz" was stored as false.
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops at its next tick, at most one 100 ms
                // interval later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving, so the timer cancels on its next tick and
                // its onFinish returns early instead of running the end sequence.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    // The pausa string and the exercise name are joined directly; no separator is
                    // added here.
                    ttsManager.initQueue(toSpeak + ej);
                }
                Intent activity = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(activity);
                // The transition animation is turned off, and finish removes this screen, so back
                // from Pause_15 does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // The right arrow is hidden here, leaving the left arrow as this screen's only arrow
        // control.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows itself, so no reference is kept; the GIF and timer
                // stay halted while it is open and afterwards.
                DialogCerrarRutina dialog =new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true; // pause the timer
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the timer is still
                // paused on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180); // Reverse the progress bar

        textView = findViewById(R.id.timer);

        // initialize tts manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // set up CountDownTimer
        long durationInMillis = duration * 1000;
        // This first timer starts while onCreate runs, so counting begins without any click, with
        // 100 passed as the tick interval.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value is calculated based on the remaining time
                    // and the total duration
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    // Save the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Same guard as the resume timer: an exit or pause after the last tick keeps the
                // end sequence from running.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        // set up ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close of the interstitial requests a new one, so a later show has a fresh request
        // behind it.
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
        // The GIF restarts on every onStart, even when the timer is still paused, e.g. after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same dialog as the close button and pauses
        // the timer.
        DialogCerrarRutina dialog =new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true; // pause the timer
    }

    /**
     * Builds and shows the leave-or-stay dialog in its constructor. The cerrar and continuar
     * buttons only dismiss it, leaving isPaused true, so counting resumes only through the
     * continue control.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent nivel = new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class);
                    startActivity(nivel);
                    // Shows the interstitial requested in onCreate, after the level screen has
                    // been started.
                    mInterstitialAd.show();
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
     * Puts the screen into its finished state. It zeroes the progress bar and timeRemaining, which
     * turns continue into a no-op, shows the end text and stops the GIF. Then it plays the whistle
     * and speaks the end text if their preferences allow. It starts no other screen.
     */
    private void onCountdownFinish() {
        // set progress to 0 and play the whistle
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String toSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(toSpeak);
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the interstitial; it is
     * called once in onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same kind of test-device request; both listener callbacks are
     * empty.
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
        // The banner is found in onCreate, so it is set by the time onResume runs; the check
        // covers a layout without it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
