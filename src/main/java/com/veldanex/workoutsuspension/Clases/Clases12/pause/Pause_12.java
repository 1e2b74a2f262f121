/*
 * Runs a 40-second rest screen before the next exercise of a class workout: it shows the upcoming
 * exercise's title and looping GIF, counts down with a text label and a progress bar, and then
 * whistles, speaks the exercise name and opens MainActivity12. Every button handler and the
 * countdown share two flags, isPaused and isCanceled. Setting either one makes the active timer
 * cancel itself on its next tick and skip its finish work. Continue rebuilds the timer from
 * timeRemaining, the last value a tick saved, and the exit dialog shows an interstitial ad as the
 * user leaves.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds one CountDownTimer at a time in countDownTimer. Apart from continue and
 * onDestroy, handlers stop it only through the two flags below.
 */
public class Pause_12 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Passed to both ad requests through addTestDevice, so the same value marks the device for the
     * banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It also sets the progress scale, since progress is milliseconds left
     * divided by duration * 10.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the countdown, and cleared only by the continue button,
     * which is also the only place that restarts it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog; continue resets it to false together
     * with isPaused.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; continue starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is the previous exercise, spoken by the left arrow. ejercicioName is the
        // next one, shown as the title and spoken when the countdown ends or the right arrow is
        // pressed.
        ejercicio0Name = getResources().getString(R.string.z67);
        ejercicioName = getResources().getString(R.string.z68);
        ejercicioDesc = getResources().getString(R.string.Desc_z68);
        ejercicioGif = "z68.gif";
        ejercicioVideo = "ZOJA0dN1yUw";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array for GifImageView. If the asset
            // cannot be opened, the IOException is swallowed and the screen runs without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_12);

        // Copied into locals so the info click listener captures this exercise's details and
        // passes them as the titulo, desc, gif and video extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoName = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown first, and it resumes only when
                // continue is pressed after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);

            }
        });

        // BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Setting up between exercises timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so total below becomes 40,000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the falling progress value shrinks the bar from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is initialised here, before any handler or the timer's finish can call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and then widened to long; at 40 it gives 40,000.
        final long total = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases12NoEquip(Pause_12.this);
            }
        });

        // Built and started at once, so the rest counts down as soon as the screen is created.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Apart from continue, isPaused and isCanceled are the only way the buttons stop
                // this timer. Any handler that leaves or interrupts the screen must set one of
                // them, or onFinish will still open MainActivity12.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is in hundredths of the total. With 40 s, 30,000 ms left gives
                    // 30,000 / 400 = 75, and the label shows 30,000 / 1000 = 30.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside onTick means a pause takes effect on the next tick,
                    // and timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the end arrives before a tick has seen a flag, this check still keeps a
                // paused or abandoned screen from advancing.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the spoken name stay on
                // until a setting stores false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_nextRound = ejercicioName;
                    ttsManager.initQueue(sn_nextRound);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those immediately below it in the task
                // with the same affinity, so MainActivity12 starts without them behind it.
                finishAffinity();
            }
        }.start();

        // Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and the countdown paused. Closing the dialog by its own
                // buttons leaves isPaused set, so the screen's continue button is still needed to
                // resume.
                new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown while the chooser is open, and it resumes only
                // through continue.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" +
                        "details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar ejercicio (reanudar el ejercicio)
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved value. For example, with 12,300 ms saved, the new timer
                // runs 12.3 s and the label starts from 12.
                long total = timeRemaining;
                if (countDownTimer != null) {
                    // The flags were cleared just above. An old timer that has not ticked since
                    // the pause would now run on, so it is cancelled before the replacement
                    // starts.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(total, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so progress keeps the same scale: 12,300 ms
                            // left gives 12,300 / 400 = 30.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_nextRound = ejercicioName;
                            ttsManager.initQueue(sn_nextRound);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa (pausar el ejercicio)
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing stops the GIF and sets the flag, and the running timer then cancels itself on
        // its next tick.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
            }
        });

        // Left button
        ImageView left = findViewById(R.id.left);
        // Going back sets both flags so this timer cannot finish and open MainActivity12 after
        // MainActivity11 is shown. finish() closes only this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }

                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Right button
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same MainActivity12 the timer would open,
        // announcing the same name but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is created here and loaded at once. After each close, the listener
        // loads another for the next time the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, and onStop stops it while the
        // screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, with the same pausing as the close
        // button.
        new DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request tagged with DEVICE_ID and loads it into the single InterstitialAd created
     * in onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // BottomBanner
    private void setUpBottomBanner() {
        // The banner request is sent before the listener is attached, and the listener only
        // forwards to the superclass methods.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pause and resume are forwarded so the banner follows the activity's lifecycle.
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
        // Cancelling here keeps a running timer from reaching onFinish and starting MainActivity12
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog from its constructor. The instance is not kept, and the
     * dialog's buttons act on the enclosing activity's flag, ad and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back dismisses the dialog the same way as the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);


            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only isCanceled stops the running timer. Afterwards the dialog is dismissed
                    // and this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase12Activity.class);
                    startActivity(intent);

                    // The interstitial loaded in onCreate is shown as the user leaves the workout.
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog, so the countdown stays paused until the screen's continue
            // button is pressed.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }

    }

}
