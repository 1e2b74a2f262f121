/*
 * Runs one exercise screen of the workout. onCreate loads the exercise's text and asset GIF, wires
 * every button, starts a 40-second timer, and loads the banner and interstitial ads. The timer
 * callbacks and all click handlers share two flags: isPaused makes the running timer cancel itself
 * at its next tick, and isCanceled also marks that the screen is being left. Because of these
 * flags, onFinish never navigates after a pause or an exit. Resuming builds a new timer from
 * timeRemaining, the value stored on the last unpaused tick. A finished countdown or either skip
 * button starts a pause screen and finishes this activity, while the exit dialog clears the task
 * and returns to the class screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Runs one timed exercise: a 40-second countdown with an animated demo, voice cues and pause,
 * resume, skip and close controls. Leaving it by any path opens Pause_4 or Pause_5 or the class
 * screen, and this activity finishes.
 */
public class MainActivity4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Null until onCreate reaches ttsManager.init; every handler that speaks runs only after
     * onCreate has returned, so it finds the instance set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Exercise data set once in onCreate. ejercicioNext is spoken when moving forward, and
     * ejercicioName is spoken when skipping back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to every AdRequest built in this class as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every control that stops the exercise; timer callbacks check it and cancel
     * themselves, and only the resume handler clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by a skip button or the exit dialog; like isPaused, it
     * cancels the timer and suppresses onFinish, and resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the demo and the timer before the info dialog appears.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity4.this);
            }
        });

        // Name and description both read the same string resource; the GIF name is an asset file,
        // and the video value is only passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; an IOException
        // leaves the view without frames, and onCreate carries on.
        try {
            InputStream imageStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(imageStream);

            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final String titlo = ejercicioName;

        // Each exercise screen sets the icon of its own slot; this one uses ejer4.
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the exercise, and on return it stays paused until
        // resume is pressed, because only that handler clears isPaused.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titlo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Holds the switches read below: "voz" for spoken cues and "pito" for the whistle, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds: 40 gives a 40000 ms countdown and a progress divisor of 40 *
        // 10 = 400.
        String userInput = "40";
        duration = Integer.parseInt(userInput);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless the exercise is paused, so a second press can't start
                // another timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so this handler never leaves
                // two timers writing the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from timeRemaining: a pause at 23400 ms left resumes from 23400,
                // shows 23, and sets the progress to 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 23999 ms still shows 23.
                            String userInput = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(userInput);
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or exit seen on a tick stops this timer, and timeRemaining
                            // keeps the previous tick's value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // After a pause or exit the finish is ignored, so reaching zero navigates
                        // only while the exercise is running.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag, so the timer stops itself on its next tick, while the GIF
        // stops at once.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this timer cancels itself and its onFinish
                // can't open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Going back announces the current exercise's name, while going forward
                    // announces the next exercise.
                    ttsManager.initQueue(pausa+name);
                }

                // Going back leads to Pause_4 and going forward leads to Pause_5. The transition
                // is disabled so the pause screen looks like it is in the same place.
                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(i );
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }

                Intent i = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(i );
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; closing the dialog with the close icon or the
                // continue button leaves the exercise paused until resume is pressed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise as well, and resume is needed after returning from
                // the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so its fill sits on the opposite side as the value
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Set up before the first timer starts; every voice cue in the handlers goes through this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long durationInMillis = duration * 1000;

        // First countdown, with the same callbacks as the resume timer; at the full 40000 ms it
        // shows 40 with progress 40000 / 400 = 100.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String userInput = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(userInput);
                    int progress = (int) (millisUntilFinished / (duration * 10));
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

        // The interstitial is shown only from the exit dialog; it is requested here and reloaded
        // after each close, so one can be ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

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
        // Restarts the animation whenever the screen becomes visible, even while paused; the timer
        // is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it opens the same exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also closes the dialog, which leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if decline button is clicked, close the custom dialog
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the whole task, then opens the class overview as the only screen.
                    // isCanceled stops the pending timer so it cannot start Pause_5 afterward.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from the onFinish of an unpaused, uncanceled timer; it empties the bar, plays
     * the whistle if enabled and speaks the next exercise before moving on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }

        // A finished countdown goes to the same Pause_5 screen as the skip-forward button.
        Intent i = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(i );
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resuming and pausing the banner with the activity keeps its ad activity tied to when the
     * screen is in the foreground.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from ticking into a destroyed screen or opening a
        // pause screen later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads the next interstitial; called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
