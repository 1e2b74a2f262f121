/*
 * Runs one 55-second rest period before MainActivity7 and shows the exercise due next: its title,
 * a looping GIF and a link to a detail screen. Only one timer is held at a time, in
 * countDownTimer. Every control that interrupts the rest sets isPaused, and the controls that
 * leave the screen also set isCanceled. Once either flag is set, the timer's onTick cancels it and
 * its onFinish skips navigation. Resuming builds a new timer from timeRemaining, the value saved
 * by the last unpaused tick. Whistle and speech follow the "pito" and "voz" preferences, and the
 * banner and interstitial ads follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between exercises: shows the next exercise's GIF and title, counts down a fixed
 * pause and then opens MainActivity7. Pausing, skipping and leaving are all done through the
 * isPaused and isCanceled flags, which the running timer checks on each tick.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Added as a test device to both the banner ad request and the interstitial ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue button. A
     * running timer cancels itself on its first tick that sees this set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen, so a timer whose onFinish still arrives cannot also
     * open MainActivity7. The continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the start value for the timer
     * built by continue. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the timer length and is also the base of the progress scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and only the continue button
                // resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno9(Pause_7.this);
            }
        });

        // ejercicio0Name is spoken when the user goes back to MainActivity6. ejercicioName is
        // spoken when moving forward to MainActivity7.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name. It is loaded into the GIF view below and is also sent to the detail
        // screen as the "gif" extra.
        ejercicioGif = "z102.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "qWGC6RQJqGk";

        // The shared layout has indicator views up to ejer15, and this screen hides the last five
        // of them.
        ejer11 = findViewById(R.id.ejer11);  ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);  ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);  ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);  ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);  ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before it is given to the GIF view. If the asset
            // is missing or unreadable, the view shows no GIF and the rest of setup still runs.
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // ejer7 is the indicator this screen marks, with the exercises icon. Pause_8 marks ejer8
        // instead.
        ImageView ejercicios = findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copies of the strings for the info listener below, so the detail screen receives the
        // values held at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info_id = findViewById(R.id.info);
        info_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Opening the detail screen pauses the countdown. After coming back, the user must
                // press continue for the timer to run again.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent videorun = new Intent(Pause_7.this, DetailActivityClases.class);
                videorun.putExtra("titulo", titu);
                videorun.putExtra("desc", des);
                videorun.putExtra("gif", g);
                videorun.putExtra("video", v);
                startActivity(videorun);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Read when the timer finishes and before each spoken cue. "pito" and "voz" both count as
        // true when they are absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 55. Changing it changes both the rest length and the divisor
        // in the progress formula below.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        // Convert seconds to milliseconds
        long durationMilliseconds = duration * 1000;

        // Start timer with custom duration
        countDownTimer = new CountDownTimer(durationMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Runs every 100 ms. While unpaused, the label shows whole seconds, truncated, so
                // 54,999 ms shows 54. The first tick that sees a flag set cancels this timer, and
                // timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = ms / (55 * 10) = ms / 550. For example, 55,000 ms gives 100,
                    // 27,500 gives 50, and anything under 550 gives 0, so the bar runs from 100
                    // down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Update progress percentage in circle
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish can still arrive after pause, skip or exit. Returning here stops it
                // from navigating a second time.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent start = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back in MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start(); // Start timer

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses. Closing it with its close or continue buttons leaves the
                // timer paused until the screen's continue button is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so the rest does not run out while the chooser is
                // open.
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                String title = "Share with";
                Intent chooser = Intent.createChooser(shareIntent, title);
                startActivity(chooser);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the timer is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer updates
                    // the display and can navigate.
                    countDownTimer.cancel();
                }
                // Reanudar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale is still relative to the full 55 s, not to the time left,
                            // so resuming at 20,000 ms continues the bar from 36.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same steps as the first timer's finish: whistle, spoken name, then
                        // MainActivity7 with finishAffinity.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent start = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(start);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start(); // Iniciar el temporizador
            }
        });

        ImageView pausa1 = findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only isPaused is set here. The timer stops on its next tick, and timeRemaining
                // keeps the value from the tick before.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before navigating. That way any timer still running stops on
                // its next tick and does not also open MainActivity7.
                isPaused = true; // Indicador de que la pausa está activa
                isCanceled = true; // Indicador de que la rutina ha sido cancelada

                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Goes back to MainActivity6 with finish() alone, so activities below this one
                // stay in the stack.
                Intent start = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                finish(); // Cerrar actividad
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true; // Indicador de que la pausa está activa
                isCanceled = true; // Indicador de que la rutina ha sido cancelada

                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Skips the rest right away. Unlike the timer's own finish, this plays no whistle
                // and uses finish() rather than finishAffinity.
                Intent start = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                finish(); // Cerrar actividad
            }
        });

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so another ad is loading for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the exit dialog's leave button calls
        // show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF animates again even while the timer
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. Like the close button, it opens the exit dialog
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialogo salir
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also just dismisses the dialog and leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelar timer
                    dialog.dismiss();
                    // The workout's activities are closed first, and then the Clase5Nivel1Entreno9
                    // screen is opened in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                    mInterstitialAd.show();
                    // Set after navigation. The timer is already held by isPaused, which was set
                    // when the dialog was opened.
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

    /**
     * A fresh request is built on each call: once from onCreate and again after each interstitial
     * is closed.
     */
    private void requestNewInterstitial() {
        // Request a new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /** Sets up the bottom banner ad. */
    private void setUpBottomBanner() {
        // Create an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The load starts during onCreate. onResume, onPause and onDestroy below resume, pause and
        // destroy the banner.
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

        // Resume the ad.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity. Pauses the bottom banner ad.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pause the ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the Activity is destroyed. Cleans up the bottom banner ad.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels whichever timer is current, the first one or the one built by continue, so
        // neither can finish after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the bottom banner adView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
