/*
 * Runs one timed exercise screen: it loads a looping GIF from assets, counts down 20 seconds with
 * a progress bar and seconds label, and can announce events by text-to-speech and a whistle.
 * Buttons set the shared isPaused and isCanceled flags, and each timer tick checks them and
 * cancels its own timer when either is set. Resuming builds a new timer from timeRemaining, the
 * value the last tick saved. Leaving goes either to Pause_15 or, through the close dialog, back to
 * Clase6Nivel1Entreno3, with a banner and an interstitial ad shown around it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate, so the click handlers that queue speech can only
     * rely on it once onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds (20). It gives the initial timer length in milliseconds and
     * the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back. The next tick of the running timer sees it and
     * cancels that timer, so pausing takes effect one tick late.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise, so stray ticks stop and onFinish skips the end sequence.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished saved by a running tick. It is 0 before the first tick and after
     * the countdown ends, and the continue button will not resume from 0.
     */
    private long timeRemaining = 0;

    /**
     * Title, description, asset file name and video id that the info panel passes to the detail
     * screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        // Opens the class info dialog and pauses the countdown and animation while it is shown.
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif =  "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";


        final TextView Titulo =
                findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        final ImageView imageView =
                findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);
        this.gifImageView = findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
        // exception is swallowed and the screen shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        LinearLayout info =
                findViewById(R.id.info);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // Pauses, then opens the detail screen with the extras "titulo", "desc", "gif" and
        // "video". The final copies let the anonymous listener capture the values.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        final ImageView view = findViewById(R.id.ejer8);
        view.setImageResource(R.drawable.ic_tool_8);


        // Init shared prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        // Set up ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnContinue = findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the timer is already running or nothing is left to resume, which
                // includes before the first tick and after the end.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes with a new timer for the time that was left rather than the full
                // duration; the old timer is cancelled first.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The local long duration shadows the field, so the tick code must use
                // MainActivity15.this.duration to get the 20-second length rather than the
                // remaining milliseconds.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =
                                    (int) (millisUntilFinished / (MainActivity15.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself from inside the callback, because the pause
                            // and leave paths only set flags.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or cancelled must not play the end
                        // sound or speech.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on unless the user turned it
                // off.
                if(sharedPref.getBoolean("voz",true)){
                    String contin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contin);
                }
            }
        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, so the timer keeps running until its next tick cancels it.
                // timeRemaining keeps that tick's value for the continue button.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String spause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spause);
                }
                isPaused = true;
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the old timer cancel on its next tick and keeps
                // onFinish from running. Pause_15 then replaces this activity with no transition
                // animation.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    String speak = pause + exercise;
                    ttsManager.initQueue(speak);
                }
                Intent tabataPauseIntent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(tabataPauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        // The next-exercise button is hidden, so from here the user can only go back to the pause
        // screen or close.
        btnRight.setVisibility(View.GONE);

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses. Dismissing the dialog does not resume the timer, so the user must
                // press continue.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and sends the store link as plain text through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Get progressBar & textView
        progressBar =
                findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it drains in that
        // direction as progress falls.
        progressBar.setRotation(180);
        textView =
                findViewById(R.id.timer);

        // Must run before any listener queues speech. The timer's end callback also uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start timer
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds. For example, 19999 ms shows "19" and
                    // 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress =
                            (int) (millisUntilFinished / (MainActivity15.this.duration * 10));
                    progressBar.setProgress(progress);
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


        //intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and only shown when the user exits through the close
        // dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each one is closed, so a later show has content ready.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Restarts the GIF whenever the activity becomes visible, whatever the paused state of the
        // countdown.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It pauses and asks through the close dialog instead.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from a timer's onFinish while neither flag is set. Setting timeRemaining to 0
     * stops the continue button from restarting a finished countdown.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle uses the separate "pito" preference, which also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String fin = getResources().getString(R.string.end);
            ttsManager.initQueue(fin);
        }
    }

    private void setUpBottomBanner() {
        // Banner requests add DEVICE_ID as a test device. The listener callbacks are empty and
        // change nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Passed as the test device for both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID =
            "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity pause and resume to the banner so it follows the activity
        // lifecycle.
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
        // Cancels the timer so its callbacks no longer touch views or speech after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Wraps a close-confirmation dialog. Creating an instance builds and shows the dialog at once,
     * and no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just dismisses it and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // finishAffinity clears the activities of this task, then the workout screen for this
            // class is started and the interstitial shown. isCanceled keeps leftover timer
            // callbacks from running the end sequence.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    Intent myIntent = new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class);
                    startActivity(myIntent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Only dismisses. The countdown stays paused until the continue button on the main
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }


    }
}
