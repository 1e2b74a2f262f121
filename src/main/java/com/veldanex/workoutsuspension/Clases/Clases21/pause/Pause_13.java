/*
 * Runs a timed rest screen that shows the next exercise's name and looping GIF and counts down 50
 * seconds on a label and a progress bar. When the countdown ends it plays an optional whistle and
 * spoken name, then opens MainActivity13. Two flags shared by every timer and button drive the
 * flow: isPaused makes the running timer cancel itself on its next tick, and isCanceled keeps any
 * timer from finishing once the screen is leaving. Resuming builds a fresh timer from
 * timeRemaining, the last value a live tick recorded. The side arrows jump straight to
 * MainActivity12 or MainActivity13, while back and close ask through a dialog before leaving to
 * Clase21Activity with an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when stepping back to MainActivity12; the other four describe the
     * upcoming exercise and are passed to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor that turns remaining milliseconds into bar
     * progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the screen; a running timer reads it on each tick and
     * cancels itself, so a pause takes hold within one 100 ms interval.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving; while true, ticks cancel the timer and onFinish returns
     * before navigating, so a timer cannot open MainActivity13 after another destination was
     * chosen.
     */
    private boolean isCanceled = false;
    /**
     * Written only by ticks that pass the flag check, so after a pause it holds the time last
     * shown and seeds the resumed timer.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z27);
        ejercicioName = getResources().getString(R.string.z29);
        ejercicioDesc = getResources().getString(R.string.Desc_z29);
        ejercicioGif = "z29.gif";
        ejercicioVideo = "YQVcMTwQ0Jw";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first; on
        // IOException the view is left without an animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_21);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Final copies let the anonymous click listener capture these values as they stand here.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here halts the countdown while the detail screen is open; it restarts
                // only through the on-screen continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself on construction, so the reference is not kept.
                DialogInfoClases21NoEquip dialogInfo = new DialogInfoClases21NoEquip(Pause_13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Progress Circle Timer
        TextView text_preparate = (TextView) findViewById(R.id.textPausa);
        text_preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the direction in which the bar fills and drains.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Tts - Init for Text to Speech Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 gives 50000 ms, ticked every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisRemaining) {
                // Handle countdown update
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 49950 ms shows 49, and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Dividing by duration * 10 scales the span to 0–100: 50000 / 500 = 100 at the
                    // start, 25000 / 500 = 50 halfway.
                    int progress = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                } else {
                    // Stops this timer without touching timeRemaining, so the paused value
                    // survives for resuming.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or leave made just before the end must not trigger the sound, speech or
                // navigation below.
                if (isPaused || isCanceled) return;
                // Handle countdown finish
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity13 does not return to this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself; the countdown is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a tap cannot restart it from an older
                // saved value.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false; // Update isPaused back to false
                // Both flags are cleared so the new timer's ticks and finish are not blocked.
                isCanceled = false;

                long millisRemaining = timeRemaining; // Use the saved time remaining
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // to leave only one timer driving the label.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Handle countdown update
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration so the bar continues where it
                            // stopped: resuming at 30000 ms gives 60.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            cancel(); // Stop the timer if isPaused becomes true or isCanceled becomes true
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Handle countdown finish
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same ending as the first timer, so a resumed countdown leads to the same
                        // screen.
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; its next tick sees the flag and stops
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer neither ticks nor
                // finishes afterwards; finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Banner Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close triggers a reload, so a later show() has a fresh ad to display.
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
        // Restarts the GIF whenever the activity becomes visible again, and onStop stops it when
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back action is replaced by the exit-confirmation dialog, and the countdown
        // pauses meanwhile.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit-confirmation dialog entirely in its constructor; instances
     * are not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until the on-screen continue button is used.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens Clase21Activity, shows the interstitial, marks the screen
                    // canceled so a pending timer cannot navigate, then finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase21Activity.class);
                    startActivity(intent);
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
     * Called once during setup and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks do
     * nothing.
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
    public void onResume(){
        super.onResume();
        // The banner is paused and resumed together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops the countdown from running on after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
