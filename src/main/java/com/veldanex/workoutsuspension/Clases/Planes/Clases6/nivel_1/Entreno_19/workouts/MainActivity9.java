/*
 * Runs one timed step of a workout plan. It loops an animated exercise demo, counts down 35
 * seconds on a progress bar and a seconds label, and can announce actions by text-to-speech and
 * play a whistle. Two shared flags, isPaused and isCanceled, link the click handlers to the
 * countdown: ticks cancel the timer once either flag is set, and a finish only goes on when both
 * are clear. When the time runs out, or the user presses next or previous, the screen opens the
 * matching pause screen and finishes itself. The close button and the back key open an exit
 * dialog, which leaves for the plan screen and shows an interstitial ad that was loaded while the
 * screen was created.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One workout step screen; the exercise, its timing and its neighbouring pause screens are set
 * inside onCreate, not passed in by the caller.
 */
public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * ejercicioNext holds the display name of the following exercise and is used only in spoken
     * announcements.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves the demo or the countdown; the next tick then cancels the
     * timer, and the continue button only acts while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away or exits, so a timer that is still running neither updates
     * views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each running tick; it stays 0 until the first such tick, and
     * the continue button restarts from it.
     */
    private long timeRemaining = 0;
    /**
     * Step length in seconds; it sets both the initial timer length and the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog explain
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the step; the countdown stops at its next tick
                // because the flag below is set.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(MainActivity9.this);
            }
        });

        //ejercicio desc
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);
        //imagen superior
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        //Titulo
        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app assets; if the file cannot be opened, the view
            // simply stays empty and the countdown still runs.
            final byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //data for detail
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Tool icon
        ImageView tool9 = (ImageView) findViewById(R.id.ejer9);
        tool9.setImageResource(R.drawable.ic_tool_8);

        //Ejer Desc
        LinearLayout info = findViewById(R.id.info);
        // Tapping the info area pauses the step and opens the detail screen with the exercise
        // title, description, GIF file name and video identifier as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Shared  for ttstimer and sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Bottom Banner
        setUpBottomBanner();

        //Continue countdown from the remaining time
        ImageView btcontinuar = (ImageView) findViewById(R.id.continuar);
        btcontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless the step was paused, which keeps two timers from
                // running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last time stored by a running tick; any older
                // timer is cancelled first so only one drives the views.
                long timeRemainingCopy = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            // Progress uses the full step length, not the resumed length, so the
                            // bar keeps its scale: resuming at 20000 ms with duration 35 gives
                            // 20000 / 350 = 57.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //TTS TTMANAGER
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created late in onCreate, but this handler only runs after
                    // onCreate has finished, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        //Button Pause Verify. sharedPreferences
        ImageView btpausa = (ImageView) findViewById(R.id.pausa);
        btpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Stop animacion and countdown
                gifImageView.stopAnimation();

                //TTS TTMANAGER
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        //Left Previous Activity
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that the current timer stops updating and cannot open the
                // next screen on its own.
                isPaused = true;
                isCanceled = true;
                //String to tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNow = ejercicioName;
                    // Announces the pausa text followed by the current exercise name; the key
                    // "voz" defaults to true, so speech is on unless turned off.
                    ttsManager.initQueue(text + ejercicioNow);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this step from the back stack, so the pause screen replaces it.
                finish();
            }
        });

        //Right Next activity
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same as previous, but it moves forward to Pause_10 and announces the next
                // exercise.
                isCanceled = true;
                //String to tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNow1 = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNow1);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Close Dialog Cerrar actividad
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; this screen pauses behind it, and
                // choosing continue in the dialog only closes it, so resuming still needs the
                // continue button.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ImageView Share Social Media
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser; the step is
                // paused while the chooser is open.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Progressbar counter
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it fills from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int duration1 = 1000 * duration;
        // Ticks every 100 ms; seconds are truncated, so 34999 ms shows 34, and progress runs from
        // 35000 / 350 = 100 down toward 0.
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside a tick stops the timer after pause or exit; no more
                    // ticks or onFinish callbacks update the views.
                    cancel();
                }
            }
            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left, which would
                // otherwise open the next screen twice or while paused.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Interstitial Load
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a later show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // Load Interstitial
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The demo restarts each time the screen becomes visible, whatever the pause flag holds;
        // the countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish(){
        // The last tick may land above zero, so the bar is cleared at the end.
        progressBar.setProgress(0);

        //Sound at end of countdown
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS announce next exercise
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNow = ejercicioNext;
            ttsManager.initQueue(text + ejercicioNow);
        }

        //Automatic intent to next activity
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    // Bottom Banner
    private void setUpBottomBanner() {
        // Request ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Requests built with the test device id are marked as test requests for that device.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not refresh while hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Load Interstitial
    private void requestNewInterstitial() {
        // Request ads
        AdRequest interadRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Loading runs in the background; the ad is shown later only from the exit dialog.
        mInterstitialAd.loadAd(interadRequest);
    }

    // Dialog to Close workout
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows a dialog with no title and a transparent background; the created
         * instance is not kept, and tapping outside dismisses it because it is cancelable.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and continue button only dismiss the dialog; the step stays
                    // paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                    // The plan screen is started before the interstitial is shown, so the ad
                    // appears over it.
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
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
