/*
 * Shows a 50-second countdown with an exercise title and its GIF, then opens MainActivity10 when
 * time runs out. The timer callbacks and the button handlers share isPaused, isCanceled and
 * timeRemaining. Any handler that sets isPaused makes the running timer cancel itself on its next
 * tick, and the continue button builds a new timer from the stored timeRemaining. The left and
 * right buttons jump to MainActivity9 or MainActivity10 straight away and set isCanceled so the
 * old timer does nothing more. A banner and an interstitial ad are loaded in onCreate, and the
 * interstitial is shown when the user leaves through the close dialog.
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
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set once in onCreate. It sizes the timer and also scales the
     * progress value.
     */
    private int duration;
    /**
     * Set by every pause-like action, and cleared only by the continue button. The timer checks it
     * on each tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. It makes onFinish return early, so a timer that is already
     * ending does not launch MainActivity10 after the user has navigated elsewhere.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished recorded by an unpaused tick. It starts at 0 and is the
     * starting length of the timer that the continue button creates.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicioName is the title and the text spoken when moving forward. ejercicio0Name is spoken
     * only by the left button before returning to MainActivity9.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z24);
        ejercicioName = getResources().getString(R.string.z25);
        ejercicioDesc = getResources().getString(R.string.Desc_z25);
        ejercicioGif = "z25.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "5aByLdI89G0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view stays empty and the screen continues without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_21);

        // Final locals that the info listener captures and places into its intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Stopping the GIF and setting isPaused halts the countdown while
                // DetailActivityClases is on top. Coming back does not resume it; the user must
                // press continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        final ImageView detalles = findViewById(R.id.buttonInfoClases);
        detalles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog displays itself from its constructor, so creating it is all that is
                // needed here.
                DialogInfoClases21NoEquip dialogInfo21 = new DialogInfoClases21NoEquip(Pause_10.this);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded once. Its pause, resume and destroy calls are forwarded from the
        // lifecycle methods below.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // parseInt of the literal gives 50, so the countdown lasts 50 s.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the shrinking progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms for the first timer.
        long timeRemaining1 = duration * 1000;
        // 100 is passed as the tick interval argument. Each tick refreshes the text, the bar and
        // timeRemaining.
        countDownTimer = new CountDownTimer(timeRemaining1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 1999 ms shows 1 and the final
                    // sub-second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 500, so 50000 ms gives 100, 25000 ms gives 50 and 499 ms
                    // gives 0. This maps the countdown onto a 0–100 scale.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself here. timeRemaining keeps
                    // the value from the last unpaused tick.
                    cancel();
                }
            }
            public void onFinish() {
                // This guard covers a pause or exit that happens between the last tick and the
                // finish.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so a missing key means the whistle and voice
                // are on.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                
                if (sharedPref.getBoolean("voz", true)){
                    String sendText = ejercicioName;
                    ttsManager.initQueue(sendText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so backing out of MainActivity10 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The close icon opens the confirmation dialog and pauses. Dismissing that dialog
                // leaves the countdown stopped.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser covers the screen.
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
            public void onClick(View view) {
                // The button does nothing unless the screen is paused, so tapping it while the
                // countdown runs never replaces the live timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sendText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sendText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so the new timer's ticks and finish are not
                // ignored.
                isCanceled = false;
                // Copies the remaining time before the new timer starts overwriting it. For
                // example, pausing at 32400 ms resumes a 32400 ms timer, and the bar continues
                // from 64.
                long timeRemaining2 = timeRemaining;
                // The old timer has normally already cancelled itself on a paused tick. Cancelling
                // it again here ensures only one timer drives the screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is created because the previous one is cancelled above. It runs
                // the same tick logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sendText = ejercicioName;
                            ttsManager.initQueue(sendText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        Pause_10.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // This only sets the flag. The countdown actually stops on the timer's next tick, and
        // timeRemaining holds that last value.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sendText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sendText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set, so the running timer cancels on its next tick and any
                // onFinish returns early. This button uses finish(), unlike the timer's
                // finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sendText = ejercicio0Name;
                    ttsManager.initQueue(sendText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skips the remaining countdown and goes straight to MainActivity10, speaking the
                // same name the timer's finish would speak.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sendText = ejercicioName;
                    ttsManager.initQueue(sendText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created in onCreate and loaded below. It is shown only by the close
        // dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // After an ad closes, another is requested so the interstitial object is loaded again.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First interstitial load for this screen.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, for example on return from
        // DetailActivityClases. The countdown stays paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops when the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It opens the same confirmation dialog as the close icon
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID as a test device and loads it into the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is set after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(request);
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
        // The null check skips forwarding when the banner view was not found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback reaches views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * An inner class, so its handlers can read isCanceled and mInterstitialAd and call
     * startActivity and finish on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown remains stopped until the continuar icon on the screen.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Exiting opens Clase21Activity and shows the interstitial. It then sets
                    // isCanceled so the stopped timer can never finish, and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Displayed from the constructor, so callers only need to create an instance.
            dialog.show();
        }
    }
}
