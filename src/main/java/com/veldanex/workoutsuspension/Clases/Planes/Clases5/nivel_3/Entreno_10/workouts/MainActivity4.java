/*
 * Runs one timed exercise of a workout circuit: it loads the exercise's name, description and GIF
 * asset, then starts a 20-second countdown that updates a seconds counter and a progress bar. When
 * the countdown ends it whistles, announces the next exercise and replaces itself with Pause_5.
 * Two fields shared by all handlers, isPaused and isCanceled, are checked on every tick, so
 * setting either makes the running timer cancel itself, while timeRemaining keeps the last
 * remaining time for the Continue button to resume from. Every control except Continue sets
 * isPaused, and the left and right buttons jump to Pause_4 or Pause_5. Voice and whistle cues
 * follow the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {


    /**
     * Bottom ad banner; the activity forwards its pause, resume and destroy lifecycle calls to it.
     */
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds; it sets the countdown total and is also the divisor that scales
     * remaining milliseconds into progress bar units.
     */
    private int duration;
    /**
     * Nearly every control sets this; the next timer tick sees it and cancels the timer, and
     * Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this exercise is being left through the left or right button or the exit dialog;
     * like isPaused it stops ticks and keeps onFinish from navigating, and Continue clears it
     * again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last remaining time in milliseconds, written by each running tick; Continue builds its new
     * timer from this value. It stays 0 until the first tick stores something.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * The five exercise strings are filled in onCreate; ejercicioNext is the name spoken by the
     * right button and by the finish path.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Device identifier handed to the ad request builder so that device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //PopUp Clase
        ImageView buttonShowPopup = findViewById(R.id.buttonInfoClases);

        // The info icon opens the class info dialog; the GIF stops and isPaused is set so the
        // countdown cancels itself on its next tick while the dialog is up.
        buttonShowPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(MainActivity4.this);

            }
        });

        // Data for this step: its display name, description, GIF asset file name, video id passed
        // on to the detail screen, and the name of the exercise that follows.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before being handed to the view; an IOException
        // is swallowed, which leaves the GIF blank while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These copies fix the values sent to the detail screen at the moment the listeners are
        // built.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Sets the tool icon on the ejer4 view for this step.
        ImageView toolIcon = (ImageView) findViewById(R.id.ejer4);
        toolIcon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with title, description, GIF and video extras, pausing
        // first so the countdown cancels itself while the user is away.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "20", so the exercise lasts 20 seconds and totalMillis below is 20000.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnCont = (ImageView) findViewById(R.id.continuar);
        // Continue resumes the countdown from timeRemaining by building a fresh timer, because the
        // paused one has already cancelled itself.
        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the press while the timer is running stops a second timer from being
                // started alongside the live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // The old timer is cancelled before its reference is replaced so only one timer
                // can drive the counter and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, but the total is the time left:
                // paused at 12400 ms, the new timer starts from 12400 and the bar continues at
                // 12400 / 200 = 62.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100 and 10000
                            // ms gives 50; the bar value is the remaining share of the exercise
                            // out of 100.
                            int progressTime = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progressTime);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish can still arrive after a pause or after leaving; this guard
                        // keeps it from whistling and navigating in those cases.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                }.start();
                // Announces the resume phrase only when the "voz" preference is on, which is the
                // default when it is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        // Pause stops the GIF and speaks the pause phrase; the timer itself is not touched here
        // and cancels on its next tick once it sees isPaused.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and onFinish cannot start a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(sn + ejercicio);
                }
                // Going back leads to Pause_4 and announces the current exercise. Going forward or
                // finishing leads to Pause_5 and announces the next one.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // A zero transition removes the switch animation, and finish takes this exercise
                // off the back stack so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the left button, but it speaks ejercicioNext and moves forward
                // to Pause_5, the same screen the natural finish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(sn + ejercicio);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close shows the exit dialog and pauses; the dialog's buttons decide whether the workout
        // ends.
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina((MainActivity4.this));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        // Share pauses the exercise, then offers the app's store page link as plain text through a
        // chooser.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // These views must be bound before the first timer starts because every tick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it drains in
        // that direction as the progress value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        // The speech helper has to be initialised here because onCountdownFinish and every button
        // speak through initQueue.
        ttsManager.init(this);
        // 20 seconds times 1000 gives 20000 ms for the first countdown.
        long totalMillis = duration * 1000;

        // Initial countdown, ticking every 100 ms; each tick either updates the views or cancels
        // the timer when a flag is set.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 4500 ms shows "4" and the counter reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressTime = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progressTime);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reaching here with neither flag set means the full time has run out, so the
                // exercise moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF animation when the activity becomes visible again; onStop stops it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of leaving, and pauses the
        // exercise while it is shown.
        new DialogCerrarRutina(MainActivity4.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }




    /**
     * Natural end of the exercise: zero the bar, give the optional whistle and voice cue, then
     * hand over to Pause_5.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value, for example 350 ms gives 350 / 200 = 1, so the
        // bar is cleared explicitly.
        progressBar.setProgress(0);

        // The "pito" preference, on by default, controls the end whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); //Se reproduce el pito
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(sn + ejercicio);
        }

        // The next screen is Pause_5, the same target as the right button, and this activity
        // finishes without a transition.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds one ad request and loads it into the banner; the listener callbacks are empty and
     * react to nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * Resumes the banner with the activity; the null check covers calls made before onCreate has
     * bound it.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pauses the banner along with the activity.
     */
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
        // The countdown is cancelled together with the banner so its callbacks stop once the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Exit confirmation dialog; none of its buttons restarts the timer, so after closing it the
     * user resumes with Continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As a cancelable dialog, back or a touch outside dismisses it just like the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a late onFinish from navigating; finishAffinity closes this
                    // task's activities before the plan screen Clase5Nivel3Entreno10 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class));
                }
            });
            // Continue only dismisses the dialog; the exercise stays paused until the Continue
            // control on the screen is pressed.
            btnContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
