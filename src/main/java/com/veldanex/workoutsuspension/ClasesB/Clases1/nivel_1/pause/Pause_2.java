/*
 * Runs a timed rest screen between two exercises. It shows the upcoming exercise's name and
 * looping GIF with a 60-second countdown, then opens the next exercise screen when the countdown
 * ends. One countdown at a time drives the timer text and progress bar, and it records
 * timeRemaining on each tick. The pause, info, share, close and back actions only set isPaused,
 * and the running timer cancels itself on its next tick. The continue button builds a fresh
 * countdown from timeRemaining, and the navigation actions set isCanceled so a stopped timer never
 * triggers the end-of-rest transition.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * isPaused and isCanceled are read by every timer callback. timeRemaining holds the
     * milliseconds left at the last tick that ran while unpaused, and it is the start value of the
     * next resumed countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only pauses. Nothing here resumes, so the countdown waits for
        // the continue button.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel1(Pause_2.this);
            }
        });

        // The title and the description passed on to the detail screen both come from
        // R.string.trx_15. ejercicio0Name is the name the left button announces.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into a byte array before being given to the view. If it
        // can't be opened, the IOException is caught and ignored, and the view is left without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imageView = findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        // These final local copies are what the info listener sends, fixed at this point in
        // onCreate.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The info button pauses and opens the detail screen with the title, description, GIF
        // asset name and video id as extras. Coming back does not resume the countdown.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent iMain = new Intent(Pause_2.this, DetailActivityClases.class);
                iMain.putExtra("titulo", titu);
                iMain.putExtra("desc", des);
                iMain.putExtra("gif", g);
                iMain.putExtra("video", v);
                startActivity(iMain);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read later. Both default to true
        // when unset, so the whistle and speech are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is 60 seconds, parsed from a string and kept in duration. Both
        // countdowns also use it as the full length when scaling the progress bar.
        String timer = "60";
        duration = Integer.parseInt(timer);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as its progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms, and the timer below ticks every 100 ms.
        long duracion = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualizar la UI
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The fraction of the full rest that is left: millis / (duration * 10) equals
                    // millis * 100 / (duration * 1000). With 60 s, 30000 ms left gives 30000 / 600
                    // = 50, and a full 60000 gives 100.
                    int timePercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timePercentage);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Once paused or canceled, the first tick that sees a flag stops this timer,
                    // leaving timeRemaining at the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or a navigation does nothing, so only an
                // uninterrupted countdown advances the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent iMain = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(iMain);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one that share its
                // affinity. The left and right buttons, by contrast, finish only this screen.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina dcr = new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored unless paused, which keeps a second countdown from starting
                // beside one that is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The resumed countdown starts from the saved remainder. For example, paused at
                // 42300 ms, it restarts at 42300. The old timer is cancelled first in case it has
                // not yet run the tick that stops it.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualizar la UI
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration still holds the full 60 seconds, so the bar resumes at the
                            // fraction it showed when paused instead of refilling.
                            int timePercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timePercentage);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent iMain = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(iMain);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and speaks. The timer stops on its next tick, within about 100
        // ms.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausee = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausee);
                }
            }
        });

        // Left returns to the previous exercise and announces ejercicio0Name. Setting isCanceled
        // makes the running timer stop and keeps its onFinish from also opening the next exercise.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent iMain = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(iMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Right skips the rest and goes straight to the screen the countdown would open,
        // announcing the upcoming exercise.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent iMain = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(iMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String app_id = "YOUR_AD_UNIT_ID";
        mInterstitialAd.setAdUnitId(app_id);
        mInterstitialAd.isLoaded();
        // After the interstitial is closed, a new one is requested so the exit dialog has a fresh
        // ad loading for its next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The GIF runs only while the screen is visible. onStop halts it and onStart restarts it,
     * whatever the countdown state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never leaves directly. It opens the exit dialog and pauses
     * the countdown instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dcr = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner once at creation, with a request that registers DEVICE_ID as a test
     * device. Its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps its callbacks from running against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new test-device request each time. It is called at creation and after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Generate dialog whenever requested.
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog with no title and a transparent window background.
         * setCancelable lets back dismiss it. Back, like the close and continue buttons, only
         * dismisses and leaves isPaused set, so the countdown resumes only from the screen's
         * continue button.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

            // Exit finishes this affinity's activities, opens the level screen and shows the
            // interstitial. It then marks the timer canceled so a late onFinish cannot open the
            // next exercise.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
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
}
