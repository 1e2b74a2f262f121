/*
 * Runs a single 40-second exercise screen. It loads the exercise GIF from assets and counts down
 * on a text view and a rotated progress bar. It also handles pause, continue, detail, info, share,
 * previous and close controls. The click handlers and both timer callbacks share isPaused,
 * isCanceled and timeRemaining. Setting a flag makes the running timer cancel itself on its next
 * tick, and Continuar builds a new timer from the last recorded remaining time. When the count
 * reaches zero the screen shows the end text, whistles and speaks if the preferences allow, and
 * stays where it is; banner and interstitial ads load through the Mobile Ads SDK, and the
 * interstitial appears when the user leaves through the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * Assigned near the end of onCreate, before any click or tick can run, and used for every
     * spoken cue.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, fixed at 40 in onCreate; each tick also uses it to scale the
     * progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Checked on every tick, so a running timer cancels itself within one tick after this is set;
     * cleared only by Continuar.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer was started last; Continuar replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the previous control or the exit dialog so that no pending tick or
     * onFinish acts; Continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It is 0 before the first tick and again
     * after onCountdownFinish, and Continuar is ignored in both cases.
     */
    private long timeRemaining = 0L;
    //ads
    private AdView mBottomBanner;
    /**
     * Preloaded in onCreate and requested again after each close, so an ad can be ready when the
     * exit dialog calls show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Builds the whole screen in one pass. The listeners registered first read progressBar,
     * textView and ttsManager. Those are assigned further down, but still before any click or tick
     * can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z105);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z105);
        ejercicioGif = "z105.gif";
        ejercicioVideo = "Yas0kF33MVE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous detail listener can capture them.
        final String myTituloStr = ejercicioName;
        final String myDescString = ejercicioDesc;
        final String myGifString = ejercicioGif;
        final String myVideoString = ejercicioVideo;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array and hands it to the view. On IOException the
        // view gets no animation and the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // Sends the exercise under the literal keys titulo, desc, gif and video. The
                // countdown was paused just above and stays paused on return until Continuar is
                // pressed.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo",myTituloStr);
                intent.putExtra("desc",myDescString);
                intent.putExtra("gif",myGifString);
                intent.putExtra("video",myVideoString);
                startActivity(intent);
            }
        });

        final ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        // get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, so the first timer starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown, and only the Continuar
                // control resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM7NoEquip(MainActivity15.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume starts a fresh timer from timeRemaining; the old one has already
                // cancelled itself on its own tick once isPaused was set. Continue does nothing
                // unless the countdown is paused and has time left.
                final long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 23450 ms left, the new timer starts at 23450 and its first
                // tick shows 23. Its callbacks match the onCreate timer's callbacks.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds, truncated: 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration * 10, which is 400 here, maps the run
                            // onto 0..100. 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                            int value = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or an exit must not fire the
                        // end cues.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voz preference counts as on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String mySpoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mySpoken);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value that tick wrote.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mySpoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mySpoken);
                }
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so neither a pending tick nor onFinish acts before finish().
                // Pause_15 then replaces this screen with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mySpoken = getResources().getString(R.string.pausa);
                    String myFinish = ejercicioName;
                    ttsManager.initQueue(mySpoken + myFinish);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        // Hidden, so this screen has no forward control, and onCountdownFinish does not navigate
        // either.
        next.setVisibility(View.GONE);

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                new MainActivity15.DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text link; the countdown stays paused
                // afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 40 * 1000 is widened to long.
        final long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int value = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each close starts a new load, so the next exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * GIF animation follows visibility only; the countdown flags are not touched here.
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
     * Back never leaves directly: it opens the exit dialog and pauses without calling the default
     * handler.
     */
    @Override
    public void onBackPressed(){
        new MainActivity15.DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End state of this screen. Progress and timeRemaining go to 0, so Continuar is ignored from
     * then on. The end text is shown, and the whistle and spoken end cue play when pito and voz
     * (both on by default) allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mySpoken = getResources().getString(R.string.end);
            ttsManager.initQueue(mySpoken);
        }
    }

    /**
     * Every request carries the test device id and reloads the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity15.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once in onCreate; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity15.DEVICE_ID)
                .build();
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

    /**
     * Banner pausing and resuming follow the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancelling the timer here keeps its callbacks from touching views after destruction; the
     * banner is released too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation. The X and Continuar buttons only dismiss it, leaving the countdown
     * paused. Salir opens Clase1ActivityMusculo1 and shows the interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it the same way the X button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cancelButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrarButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    // The dialog is then dismissed and this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
