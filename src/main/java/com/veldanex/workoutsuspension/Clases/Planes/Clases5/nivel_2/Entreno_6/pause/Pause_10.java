/*
 * Runs one timed step of a workout. It shows an exercise name and gif and counts down 40 seconds
 * on a progress bar and a text. At the end it plays a whistle and speaks the exercise name, each
 * if its saved preference allows, then opens MainActivity10. Two flags steer the timer. isPaused
 * makes the next tick cancel it, while timeRemaining keeps the last tick's value, and the continue
 * button builds a fresh timer from that value. isCanceled also stops onFinish from navigating, so
 * manual navigation wins. The left and right buttons jump straight to MainActivity9 or
 * MainActivity10, the close dialog can exit to Clase5Nivel2Entreno6, and a banner and an
 * interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. The progress formula divides by duration * 10, so the bar stays
     * on a 0–100 scale whatever this value is.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set true by the pause, info, detail, share, close, back and forward actions. Each tick and
     * each onFinish check it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left by hand, so a timer that later finishes must not
     * navigate. It is set by back, forward and the exit button, and cleared by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts its new
     * timer from here.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the step. The gif stops and the next tick cancels
                // the timer. Closing the dialog does not resume; the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_10.this);
            }
        });

        // Name of the previous exercise, spoken only when the user goes back to MainActivity9.
        ejercicio0Name = this.getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, loaded into the gif view below and passed on to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // An unreadable asset leaves the gif view empty, and the later start and stop calls still
        // run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer10 marker with the colorRojo color. SRC_IN keeps only the icon's shape.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies let the anonymous listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                // The detail screen opens on top. When the user returns, this screen stays paused
                // until continue is tapped.
                startActivity(intent);
            }
        });
        //Set banner on bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner starts loading during onCreate. onResume, onPause and onDestroy pass the
        // lifecycle on to it.
        setUpBottomBanner();

        String setPausa = getResources().getString(R.string.preparate);
        ((TextView) findViewById(R.id.textPausa)).setText(setPausa);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so duration is always 40 here.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as progress falls from 100 toward 0 it
        // empties from the opposite side.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager.init(Pause_10.this);

        // 40 * 1000 = 40000 ms of countdown, with a tick every 100 ms.
        long millisInFuture =  duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Each tick either updates the display or, once a flag is set, cancels this timer
                // from inside its own callback. Setting a flag alone does not stop the timer at
                // that moment.
                if(!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the bar to 0–100. For example, 40000 / 400 = 100 at the start and
                    // 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only on unpaused ticks, so after a pause it holds the value from just
                    // before it.
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that finishes while paused or canceled does nothing. This keeps back and
                // forward from causing a second navigation.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences count as true when they were never saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity. Only MainActivity10 remains from this flow.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            @Override
            public void onClick(View view) {
                // Taps while the timer is already running are ignored, so a second timer is never
                // started from here.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the saved remaining time rather than from 40 s. The text and bar
                // formulas still use duration, so progress carries on from where it stopped.
                long millisInFuture =  timeRemaining;
                long countDownInterval = 100;
                // Any previous timer is cancelled first, so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer's onFinish; both copies must be changed
                    // together.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself on its next tick, within about 100
                // ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }
            }
        });

        ImageView backwards = findViewById(R.id.left);
        backwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick and keeps its
                // onFinish from also opening MainActivity10.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String exer = ejercicio0Name;
                    ttsManager.initQueue(exer);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView forwards = findViewById(R.id.right);
        forwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String exer = ejercicioName;
                    ttsManager.initQueue(exer);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // This interstitial is shown only by the close dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has one ready.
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
        // Restarts only the gif. The countdown stays stopped if isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is hidden. The timer keeps running unless isPaused was
        // set, so it can still finish and navigate.
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Confirms leaving the routine. Callers set isPaused themselves, so closing with the
            // icon or the continue button leaves the timer paused until the screen's continue
            // button is tapped.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                    dialog.dismiss();
                    // Exit closes same-affinity activities, returns to Clase5Nivel2Entreno6 and
                    // shows the interstitial. isCanceled then keeps a late onFinish from
                    // navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // DEVICE_ID is added as a test device to this request and to the banner request in
        // setUpBottomBanner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close-routine dialog and pauses, instead of leaving the screen
        // directly.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Bottom Banner configuration
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //Resume the banner ad
        if (mBottomBanner != null) {
            // The banner is resumed here and paused in onPause, following the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Pause the banner ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from reaching onFinish, and so from opening
        // MainActivity10, after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //Destroy the banner ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
