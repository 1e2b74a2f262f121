/*
 * Runs a 10-second get-ready pause before the exercise MainActivity15. It shows that exercise's
 * name and GIF with a countdown, optional whistle and voice cues, a bottom banner and an
 * interstitial ad. Pausing works through the shared isPaused and isCanceled flags: pause, info,
 * details, share, close and back set isPaused, the running timer cancels itself on its next tick,
 * and continue starts a new timer from timeRemaining. A finished countdown or the right control
 * goes to MainActivity15, and the left control returns to MainActivity7. The interstitial is
 * loaded in onCreate, reloaded after each close, and shown only when the routine is left through
 * the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds. It sets the first timer's length and the progress divisor (duration
     * * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Read on every tick by the running timer, which cancels itself when this is true; continue
     * acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and Salir; it also makes onFinish return early, and continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick; continue uses it as the new timer length.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Added with addTestDevice to both banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses; after the dialog closes the countdown stays stopped until continue
                // is pressed.
                new DialogInfoClases4Nivel1Entreno4(Pause_15.this);
            }
        });

        // Name of the exercise before this pause, spoken by the left control on the way back to
        // MainActivity7.
        ejercicio0Name = getResources().getString(R.string.trx_19);
        // The upcoming exercise: shown as the title, spoken at the finish and by the right
        // control, and passed to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read, the exception is ignored and the countdown runs with an
        // empty GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the shape of ejer8's icon and paints its visible pixels in colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);
        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName, des = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The activity is left paused, so after returning the countdown resumes only
                // through continue.
                isPaused = true;
                Intent detailIntent = new Intent(Pause_15.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        // Replaces the pause label's text with the preparate string.
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant string, giving 10.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // Cast to long before multiplying: 10 gives 10,000 ms.
        long millisInFuture = ((long) duration) * 1000;
        long convertedTime = 100;

        // Ticks every 100 ms. An unpaused tick at 4,500 ms shows "4" and sets progress to 4500 /
        // (10 * 10) = 45, so the bar runs from 100 down to 0.
        countDownTimer = new CountDownTimer(millisInFuture, convertedTime) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // After this check the whistle and the voice cue play if enabled, and only then
                // does the screen change.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) { ttsManager.initQueue(ejercicioName); }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                // Unlike left and right, which call finish(), this also closes the activities
                // below it in the task with the same affinity, so back from MainActivity15 does
                // not return to them.
                Pause_15.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor.
                new DialogCerrarRutina (Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true; }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown is running.
                if (!isPaused) return;

                // Here the continue cue is spoken before the timer is rebuilt.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextToRead); }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                long convertedTime = 100;

                if (countDownTimer != null) {
                    // This cancel is needed: once isPaused is false, an old timer that has not
                    // ticked since the pause would otherwise keep counting alongside the new one.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic with the saved time, so a
                // resumed pause ends the same way.
                countDownTimer = new CountDownTimer(millisInFuture, convertedTime) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else { this.cancel(); }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String TextToRead = ejercicioName;
                            ttsManager.initQueue(TextToRead);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        Pause_15.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops within one 100 ms tick; timeRemaining keeps the value from the
                // last tick before this.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextToRead); }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so neither a tick nor a late finish acts during the switch.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks only the previous exercise name, with no prefix.
                    String TextToRead = ejercicio0Name;
                    ttsManager.initQueue(TextToRead); }
                // MainActivity7 here is the one in this routine's own workouts package.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToRead = ejercicioName;
                    ttsManager.initQueue(TextToRead); }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                // finish() removes only this screen from the back stack.
                Pause_15.this.finish();
            }
        });

        // The listener requests a new ad after each close, so a later show has a fresh one to
        // display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started in onCreate so an ad can be ready by the time Salir is pressed.
        requestNewInterstitial();
    }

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

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, the same as the close control.
        new DialogCerrarRutina (Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key only dismisses it and leaves the pause stopped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    // Steps run in this order: close the affinity stack, start
                    // Clase4Nivel1Entreno4, show the interstitial, and finally set isCanceled so
                    // the countdown's next tick cancels it and its onFinish returns early.
                    Pause_15.this.finishAffinity();
                    Intent mainIntent = new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class);
                    Pause_15.this.startActivity(mainIntent);
                    Pause_15.this.mInterstitialAd.show();
                    Pause_15.this.isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Called once at creation and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Registered after loadAd; both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }


    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Only the banner is paused here; nothing in this method stops the countdown.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops any timer still running so it cannot tick or navigate after destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
