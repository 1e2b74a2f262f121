/*
 * Runs a 40-second get-ready countdown inside a workout sequence. It shows the coming exercise's
 * title and animated GIF, then opens MainActivity2 and clears the task when time runs out. A
 * custom CountDownTimer updates the seconds text and progress bar every 100 ms. The shared
 * isPaused and isCanceled flags let any button stop it: a timer that sees a flag cancels itself on
 * its next tick, and the continuar button builds a new timer from the saved timeRemaining. Left
 * and right skip to MainActivity1 or MainActivity2, close and back open an exit dialog, and
 * whistle and speech cues follow the "pito" and "voz" preferences. A bottom banner and an
 * interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds all countdown state in its fields; the nested dialog class reaches those fields directly
 * as an inner class.
 */
public class Pause_2 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds, set once in onCreate and also used as the progress divisor, so
     * changing it rescales the bar with no other edits.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the running timer reads it on each tick
     * and cancels itself, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Marks that the countdown must not finish into the next screen; set when leaving by left,
     * right or the exit dialog, and onFinish returns early while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Spoken when going back with the left button; the other strings describe the exercise this
     * countdown leads into and are passed on to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown; it stays paused until continuar is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing the bytes to the view; if the asset
        // can't be read the screen still runs, just without animation.
        try {
            InputStream gifInput = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInput);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Final copies let the anonymous listener below capture these values for the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }

        });

        // Hides five exercise markers of the shared layout, leaving the ejer2 marker tinted above
        // in view.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility((View.GONE));
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility((View.GONE));
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility((View.GONE));

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de pausa
        String selectedTimerString = "40";
        // Fixed 40-second pause parsed from a string; a non-numeric value here would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt(selectedTimerString);

        //ProgresBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the side the bar fills from, so the falling progress value
        // shrinks from the opposite end.
        progressBar.setRotation(180);

        //TimerText
        textView = (TextView) findViewById(R.id.timer);

        // Iniciar TTS
        ttsManager = new TTSManager();
        // Initialized before the timer starts because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        // 40 × 1000 gives 40000 ms; 100 ms ticks move the bar smoothly while the text changes once
        // per second.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // A tick that finds either flag set cancels this timer instead of updating, so a
                // pause takes effect within one 100 ms interval and timeRemaining keeps the last
                // unpaused value.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates: 39950 ms shows 39, and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration × 10 gives hundredths of the full span: with 40 s,
                    // 40000 / 400 = 100 and 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a countdown that was paused or skipped from still opening the next screen.
                if (isPaused || isCanceled) return;
                // Both cues default to on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String whatToSay = ejercicioName;
                    ttsManager.initQueue(whatToSay);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise screen doesn't return here; the zero transition makes the switch
                // instant.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diálogo para cerrar la rutina
                new DialogCerrarRutina(Pause_2.this);
                // The dialog's Continuar and close buttons only dismiss it, so the countdown stays
                // paused until continuar on the screen is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so returning from the chooser leaves it stopped
                // until resumed.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                String body = link;
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);

                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, which keeps a second timer from starting
                // over a live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String whatToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(whatToSay);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved timeRemaining, because the earlier
                // timer has been cancelled. Both flags must be cleared before start(), or the new
                // timer would cancel on its first tick.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling again also covers a pause tapped between ticks, before the old timer
                // saw the flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration rather than the resumed span, so
                            // the bar continues from where it stopped: 15000 ms left gives 15000 /
                            // 400 = 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Same end-of-countdown sequence as the first timer; a change to one should be
                    // mirrored in the other.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Sonido
                        if (sharedPref.getBoolean("voz", true)) {
                            String whatToSay = ejercicioName;
                            ttsManager.initQueue(whatToSay);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the timer notices on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String whatToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(whatToSay);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and onFinish return
                // early, so the countdown can't open MainActivity2 after this. finish() closes
                // only this screen, unlike the finishAffinity used when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String whatToSay = ejercicio0Name;
                    ttsManager.initQueue(whatToSay);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen a finished countdown would, but without the whistle and
                // with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String whatToSay = ejercicioName;
                    ttsManager.initQueue(whatToSay);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created with the application context; the exit dialog's Salir button is the only caller
        // of show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // First load; later loads come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop only start and stop the animation; they leave isPaused and the timer
        // alone.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Marking DEVICE_ID as a test device makes that device receive test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Cancels a running countdown so it doesn't outlive the activity and fire onFinish
        // afterward.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call, since it runs once at startup and again after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing it builds and shows the dialog at once, and no reference is kept; being an
     * inner class, its handlers can call the activity's finishAffinity, startActivity and fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, leaving the countdown paused just as the
            // Continuar and close buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // Clears the workout task and returns to the plan screen Clase4Nivel3Entreno2,
                    // then shows the interstitial; isCanceled keeps the paused timer from
                    // finishing into MainActivity2 afterward.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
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
