/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, a GIF loaded
 * from assets, a seconds counter and a reversed progress bar, all driven by a 40-second countdown
 * that ticks every 100 ms. The pause, info, share, close and back handlers stop the GIF and set
 * isPaused. Each running timer then cancels itself on its next tick and keeps the remaining time
 * in timeRemaining, so the continue button can start a fresh timer from that point. An
 * uninterrupted countdown ends in onCountdownFinish, which announces the next exercise and opens
 * Pause_6, while the left and right buttons jump straight to Pause_5 or Pause_6. A bottom banner
 * and an interstitial are loaded alongside, and the interstitial is reloaded after each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * ejercicioName is spoken by the left button, and ejercicioNext is spoken when moving forward,
     * either by the right button or at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are the only stop signals the timers read, on every tick and in
     * onFinish. Setting either one halts the countdown and also suppresses the move to Pause_6.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button uses it as the
     * length of the replacement timer, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds. It also serves as the divisor that maps remaining milliseconds
     * onto the 0 to 100 progress scale.
     */
    private int duration;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the session, and only the continue button resumes
                // it afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final copies are captured by the info listener, which passes them to the detail
        // screen as the extras titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // The literal parses to 40, so the first countdown lasts 40 000 ms.
            duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause. A click while the timer is running returns at once, so
                // a second timer is never started over the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // An old timer that was paused less than a tick ago may not have cancelled itself
                // yet, and because the flags were just cleared it would carry on counting. It is
                // therefore cancelled explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, if the pause came at 23 400 ms, the
                // next ticks show 23 and a bar of 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit does nothing, so only
                        // an uninterrupted countdown advances to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so this resume cue is spoken unless
                // speech was switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the continue button, this handler does not check isPaused, so each press
                // repeats the spoken pause cue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView atras= (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself on its next tick
                // instead of reaching onFinish and starting Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausaText + ejercicioName);
                }

                // Back goes to Pause_5 and forward goes to Pause_6. finish() drops this screen so
                // it is not left on the back stack behind the pause screen.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same flags as the back button, so the countdown cannot also finish into
                // Pause_6 after this jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed by the name of the upcoming exercise.
                    ttsManager.initQueue(pausaText + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView salir= (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first and the pause flag is set in the same click, so the
                // timer stops on its next tick whatever the user chooses.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share= (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser. The activity stays paused
                // afterwards until continue is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains toward the opposite edge as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached, but before any click can
        // reach them, because clicks are dispatched only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // The timer runs for 40 * 1000 = 40 000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel flags are read on every 100 ms tick. That is how the pause
                // and exit handlers stop this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is one percent of the total in milliseconds. With 40 that
                    // gives 400, so 20 000 ms left maps to 50 on the bar.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built on the application context and loaded at once by
        // requestNewInterstitial. The close listener loads another one after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                MainActivity5.this.requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. The countdown keeps running while the screen is hidden,
        // because nothing in this method sets the pause flags.
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a borderless dialog on a transparent background. Because it is cancelable,
     * tapping outside or pressing back only dismisses it and leaves the exercise paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Exiting clears every activity in this task, opens the plan screen and shows
                    // the interstitial over it. It then sets isCanceled so the paused timer cannot
                    // advance.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continue in this dialog only closes it. The countdown stays paused until the
                    // main continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It asks through the exit dialog and pauses the
        // exercise while the dialog is open.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both countdowns. It zeroes the bar, plays the optional whistle and speech, and
     * then moves on to Pause_6, the same target as the next button.
     */
    private void onCountdownFinish() {

        // onFinish is not preceded by a tick at zero, so the bar is cleared explicitly here.
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle sounds unless it was switched
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The banner request registers DEVICE_ID as a test device. The listener callbacks are empty,
     * so load and close events have no further effect.
     */
    private void setUpBottomBanner() {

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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling here stops a running timer from reaching onFinish and opening Pause_6 after
        // this screen has gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on every call. It is called once from onCreate and again from the
     * interstitial's onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
