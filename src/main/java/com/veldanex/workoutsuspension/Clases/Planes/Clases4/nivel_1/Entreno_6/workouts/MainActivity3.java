/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF read
 * from assets, counts down forty seconds on a text view and a progress bar, and then moves on to
 * the next pause screen. The timer started in onCreate and each new timer made by the resume
 * button all read and write the shared isPaused, isCanceled and timeRemaining fields, which the
 * buttons set. Leaving through the arrows, the exit dialog or a natural finish ends this activity,
 * with optional spoken and whistle cues controlled by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Set by the info, detail, pause, close, share, back and arrow actions, and cleared only by
     * the resume button; while it is true the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that still reaches onFinish does not navigate
     * a second time; resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Test device id for ad requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Length of the step in seconds, used both for the timer length (times 1000) and for the
     * progress divisor (times 10).
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = findViewById (R.id.buttonInfoClases);
        infoClase.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses through the flag before the info dialog object is
                // created.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno6 clases = new DialogInfoClases4Nivel1Entreno6(MainActivity3.this);
            }
        });

        // The exercise data is fixed here: name and description come from string resources, the
        // GIF is an asset file name and the video value goes only to the detail screen, while
        // ejercicioNext is spoken when moving on.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView rutina = findViewById (R.id.image);
        rutina.setImageResource(R.drawable.clases_04);

        TextView nombre = findViewById (R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because the GIF view is fed bytes; on an
            // IOException the view is left without a GIF and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        // Local copies that the detail button's listener captures and sends as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer3 = findViewById (R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // Opening the detail screen pauses only through the flag, so the countdown halts on
            // its next tick and stays halted after returning until resume is pressed.
            gifImageView.stopAnimation();
            isPaused = true;

                Intent detailIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView imageStart = findViewById (R.id.continuar);
        imageStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a second tap cannot start a timer beside the one
                // already counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last value stored by a tick, so the countdown continues where
                // pause stopped it. The old timer is cancelled first, and a new one must be
                // started.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are only flags. The timer stops itself on its next tick,
                        // up to 100 ms later, instead of being cancelled from the pause handlers.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 39950 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished /1000));

                        // Dividing by duration times 10 scales the remaining time down to 100 at
                        // the start: 40000 / 400 = 100, 20000 / 400 = 50, and 399 / 400 = 0.
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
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

                // Spoken only when the "voz" preference is on, which is the default when it was
                // never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
        }
    });

        ImageView imagePausa = findViewById (R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF and the spoken cue stop or start at once, but the countdown itself stops
                // only when the next tick sees the flag.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView anterior = findViewById (R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick and its onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // Announces the current exercise name after the pause text, then opens Pause_3
                    // with no transition animation; finish removes this screen from the back
                    // stack.
                    textToSpeak = textToSpeak + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intentpause = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intentpause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById (R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it announces the next exercise and opens Pause_4,
                // the same screen that a natural finish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak = textToSpeak + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intentpause = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intentpause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it; the screen stays paused after the dialog
                // closes until resume is pressed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text link through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // These views and ttsManager are assigned after the listeners above are registered; the
        // handlers that use them cannot run before onCreate returns, and the timer below is
        // started only after they are set.
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned half a turn, so its falling value shrinks from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed as an int and widened to long.
        long endTime = duration * 1000;

        // Ticks every 100 ms with the same logic as the resume timer, so the display and
        // timeRemaining stay current to within a tenth of a second.
        countDownTimer = new CountDownTimer(endTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished /1000));

                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else { cancel(); }
            }

            public void onFinish() {
                // A paused or exited screen never advances on its own; only a run that finished
                // uninterrupted reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a fresh one is requested so another is ready to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever isPaused says.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; like the close button it pauses and asks through the
        // exit dialog.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that passed its pause and cancel guard; it empties the bar,
     * plays the whistle and announces the next exercise if enabled, then replaces this screen with
     * Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak = textToSpeak + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }
        Intent intentEntrenoPause = new Intent(this, Pause_4.class);
        startActivity(intentEntrenoPause);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is tagged with the test device id, and the listener is attached after
        // loading starts; both of its callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

        // The banner follows the activity's resume and pause so it is paused while the screen is
        // not in front.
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
        // Cancelling here stops the timer from calling back into views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor: it builds, wires and shows the dialog, so callers
         * only construct it. The dialog is cancelable and has a transparent window background.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if decline button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting clears this task's activities with finishAffinity, then starts the
                    // workout's overview screen and shows the interstitial.
                    dialog.dismiss();
                    finishAffinity();
                    Intent volver = new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class);
                    startActivity(volver);

                    mInterstitialAd.show();

                    // Blocks any later onFinish from advancing to the pause screen after the exit.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until resume is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a new ad into the single interstitial instance, first from onCreate and then after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
