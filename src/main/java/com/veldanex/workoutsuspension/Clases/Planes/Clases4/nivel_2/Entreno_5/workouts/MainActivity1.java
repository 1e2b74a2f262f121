/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and an animated
 * GIF read from assets. A 45-second countdown appears on a text view and a mirrored progress bar,
 * spoken aloud and ended with a whistle according to the "voz" and "pito" preferences. Pause,
 * info, detail, share, close and back all stop the GIF and set isPaused, which makes the running
 * timer cancel itself on its next tick, while timeRemaining keeps the last remaining milliseconds
 * for the continue button to restart from. When the countdown ends, or skip is pressed, the
 * activity opens the Pause_2 rest screen and finishes. Leaving through the close dialog restarts
 * the plan screen and shows an interstitial ad that is loaded at creation, alongside a banner ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1  extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and skip; each tick checks it to cancel the
     * timer, and the continue button ignores presses while it is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by skip and by the dialog's exit button; it stops ticks and keeps onFinish from
     * navigating, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to every banner and interstitial request as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in whole seconds, set to 45 in onCreate; it gives both the timer length and
     * the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * ejercicioNext holds the next exercise's name, appended to the "pausa" string for the spoken
     * announcement on skip or finish.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Builds the screen in an order that matters: the exercise strings are read before the title,
     * GIF and detail intent use them, and the progress bar, text view and TTS manager are assigned
     * before the first timer starts, since its ticks write to the views.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);

        // The info dialog only pauses; nothing resumes here, so the user continues with the
        // continue button.
        info.setOnClickListener(view -> {gifImageView.stopAnimation();  isPaused = true;
            new DialogInfoClases4Nivel2Entreno5(MainActivity1.this);
        });

        //EJERCICIO
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

//Tool


        final ImageView imageview1 = findViewById(R.id.image);
        imageview1.setImageResource(R.drawable.clases_04);
        final TextView stageName = (TextView) findViewById(R.id.titulo);
        stageName.setText(ejercicioName);
        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array; if opening or reading the asset fails, the
        // exception is ignored and no GIF bytes are set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Pass variables to other activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imageview2 = findViewById(R.id.ejer1);
        imageview2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(view -> {gifImageView.stopAnimation(); isPaused = true;
            Intent i = new Intent(MainActivity1.this, DetailActivityClases.class);
            i.putExtra("titulo", titulo);
            i.putExtra("desc", desc);
            i.putExtra("gif", gif);
            i.putExtra("video", video);
            startActivity(i);
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);

        // The length is kept as text and parsed to 45, which is stored in duration.
        String dura = "45";
        duration = Integer.parseInt(dura);


        // ------ BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses while the timer is running are ignored, so this button never starts a
                // second timer next to a live one.
                if (!isPaused) return;

                //RESUME GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // isPaused is cleared just above, so an old timer that has not ticked since the
                // pause would carry on counting; cancelling it keeps two timers from updating the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
                    public void onTick(long millisUntilFinished) {
                        if (isPaused) {
                            cancel();
                        } else if (isCanceled) {
                            cancel(); // Cancel the timer when the Right button is pressed
                        } else {
                            // Update the TextView and ProgressBar with the remaining time
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and anything under 450 ms gives 0; the value falls from 100
                            // to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // Keeps a finish that arrives after a pause or skip from opening the rest
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // TTS
                if (sharedPref.getBoolean("voz", true)){
                    String textoVoz = getResources().getString(R.string.sn_weiter);  // VOZ
                    ttsManager.initQueue(textoVoz);  // VOZ
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PAUSE GIF
                gifImageView.stopAnimation();

                // TTS
                if (sharedPref.getBoolean("voz", true)){
                    String textoVoz = getResources().getString(R.string.sn_pause);  // VOZ
                    ttsManager.initQueue(textoVoz);  // VOZ
                }
                // Pause the timer
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                //PAUSE GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish does nothing, leaving this handler as the only path to the rest screen.
                isPaused = true;
                isCanceled = true;
                // TTS
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);  // VOZ
                    String next = ejercicioNext;  // VOZ
                    ttsManager.initQueue(pause+next);  // VOZ
                }
                // Open the Activity
                Intent Descanso = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(Descanso);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CERRAR RUTINA
        ImageView button_close = findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                //PAUSE GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE APP
        ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the store link as plain text through the system chooser; the exercise
                // stays paused while the user shares.
                gifImageView.stopAnimation();  isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // Initialize the progressBar and textView
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text To Speech

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);

        // 45 seconds becomes 45000 ms; ticks come every 100 ms and the text shows whole seconds by
        // integer division, so 44999 ms displays 44.
        long duracion = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duracion, 100) {
            @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
            public void onTick(long millisUntilFinished) {
                if (isPaused) {
                    cancel();
                } else if (isCanceled) {
                    cancel(); // Cancel the timer when the Right button is pressed
                } else {
                    // Update the TextView and ProgressBar with the remaining time
                    textView.setText("" + millisUntilFinished / 1000);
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


        //Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Load the Ad
        requestNewInterstitial();

    }


// ----- GIF START/STOP
    @Override
    protected void onStart() {
        // The GIF follows visibility: it starts whenever the activity becomes visible and stops in
        // onStop when it is hidden.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // ----- GIF START/STOP FINISH


    // BACK TO STOP DIALOG
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the exercise while it is
        // shown.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish while neither flag is set; it clears the bar, whistles
     * if "pito" is on (default true), announces the rest and next exercise, then replaces this
     * screen with Pause_2 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){

            String pause = getResources().getString(R.string.pausa);  // VOZ
            String next = ejercicioNext;  // VOZ
            ttsManager.initQueue(pause+next);   // VOZ
        }

        Intent Descanso = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(Descanso);
        overridePendingTransition(0, 0);
        finish();
    }

    // ------ BANNER

    private void setUpBottomBanner() {

        AdRequest adRequest;
        // The banner listener's callbacks are empty, so loading or closing the banner triggers
        // nothing in this activity.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

        // The banner is resumed and paused with the activity, so its ad refresh is held while the
        // screen is not in the foreground.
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
        // Cancelling the timer stops ticks from updating views of a destroyed activity, and
        // destroy releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL
    private void requestNewInterstitial() {

        AdRequest adRequestF =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequestF);
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Constructing this class builds and shows the dialog; callers discard the instance.
         * Because it is cancelable, touching outside or pressing back dismisses it just like the
         * close and continue buttons, leaving the exercise paused until the continue button is
         * pressed.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button button_salir = dialog.findViewById(R.id.buttonSalir);
            Button button_continuar =  dialog.findViewById(R.id.buttonContinuar);

            button_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // plan screen is started fresh and the interstitial shown; isCanceled keeps
                    // any timer still ticking from reaching the rest screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

}
