/*
 * Runs one timed exercise step of a workout. It loads the exercise GIF from assets and counts down
 * 30 seconds in a text view and a progress bar. When the countdown ends it can whistle and speak
 * the next exercise's name, then opens Pause_2 and finishes itself. Pause, continue and the timer
 * share isPaused, isCanceled and timeRemaining: pause only sets a flag, the running timer cancels
 * itself on its next tick, and continue starts a new timer from the last recorded time. The right
 * control skips straight to Pause_2. Close, left and back open an exit dialog that returns to
 * Clase6Nivel3Entreno8 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every control that interrupts the exercise sets this flag. The running timer checks it on
     * each tick and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is left for good. onTick and onFinish both check it, so a timer still
     * alive cannot update views or open the pause screen after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts from this
     * value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * In seconds. It sets both the countdown length and the progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing in the dialog clears isPaused, so the countdown stays stopped until
                // continue is pressed.
                new DialogInfoClases6Nivel3Entreno8(MainActivity1.this);
            }
        });
        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored. The step still runs with its timer and only
        // the animation is left blank.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into final locals so the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 30 seconds, which also fixes the progress scale used in onTick.
        duration = Integer.parseInt("30");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the step is paused, so repeated taps cannot start a
                // second timer while one is running.
                if (!isPaused) return;
                // Iniciar la animación del GifImageView nuevamente
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing when the last tick recorded 12400 ms gives a new 12.4 s timer.
                // Its first tick shows 12 and progress 12400 / 300 = 41.
                final long timeRemainingFinal = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so only the new one writes to
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingFinal, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100. With duration 30 the divisor is
                            // 300, so 30000 ms gives 100 and 15000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference counts as on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here. The timer notices it on its next tick and cancels
                // itself, leaving the last tick's value in timeRemaining.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer neither touches views
                // nor calls onCountdownFinish, which would open the pause screen a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the pause phrase followed by the next exercise's name, the same
                    // announcement as a normal finish.
                    String initQueue = text + next;
                    ttsManager.initQueue(initQueue);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen look instant.
                overridePendingTransition(0, 0);
                // Finishing takes this step off the back stack, so going back from the pause
                // screen does not return here.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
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
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached. They only use it on click, and by then it
        // exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 30 s becomes 30000 ms, counted down in 100 ms ticks.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A pause that lands after the last tick still keeps the step from advancing.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time an ad is closed, a fresh one is loaded so the exit dialog has one ready next
        // time.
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
        // Runs on every return to the foreground and restarts the animation even when the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It asks through the exit dialog and pauses meanwhile.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer that ran out while neither paused nor canceled.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String initQueue = text + next;
            ttsManager.initQueue(initQueue);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor. The instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside tap dismisses it like continue does,
            // and the workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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
                    // Closes this activity and the ones below it in the task before opening the
                    // workout overview.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Marks the countdown canceled, so a timer still alive cannot trigger
                    // onCountdownFinish after the exit.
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
     * Requests one banner ad with the test-device setting. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        /**
         * Instantiate Google's adRequest
         * Used to load an ad with the banner view
         */

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();

        /**
         * Load banner ad into the relative ad view (av_bottom_banner)
         * Implemented AdListener to be notified of different ad events
         */
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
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
// Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
// Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a new request on each call. It is used at startup and after each closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
