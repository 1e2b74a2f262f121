/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, a GIF loaded
 * from assets, and a 40-second countdown that drives a text label and a progress bar. Each timer
 * tick reads the shared flags isPaused and isCanceled, so buttons stop the countdown just by
 * setting them. The continue button builds a new timer from the saved timeRemaining. When the
 * countdown ends, or the user skips, it can whistle and speak through TTSManager, then replaces
 * itself with a pause activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.Clase4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.DialogInfoClases4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in instance fields so the anonymous timers and click listeners created
 * in onCreate share the same values.
 */
public class MainActivity6 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It also sets the progress scale, since millis / (duration * 10)
     * gives the percentage of time left.
     */
    private int duration;
    /**
     * Checked by every tick and by onFinish. Setting it true stops the current timer at its next
     * tick without calling onCountdownFinish.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip and exit actions to mark the countdown as abandoned. The continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the length of the timer the continue
     * button starts. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0L;
    /**
     * The most recently started timer, kept so the continue button and onDestroy can cancel it.
     */
    private CountDownTimer runningTimer;

    /**
     * The next exercise's name, spoken when moving forward. The four fields below describe the
     * current exercise and are sent to the detail screen.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, turning the device does not recreate the activity, which would run
        // onCreate again and start a fresh full countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInformation = findViewById(R.id.buttonInfoClases);
        buttonInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops both the GIF and the countdown. The countdown
                // resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno7 dialogInfo = new DialogInfoClases4Nivel3Entreno7(com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity6.this);
            }
        });

        // ID
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        // Skip
        ejercicioNext = getResources().getString(R.string.z102);

        // Intensidad
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Image Level
        ImageView image = findViewById(R.id.image);
        int id = R.drawable.clases_04;
        image.setImageResource(id);

        // título
        TextView mTitulo = findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is caught and the screen runs without
        // animation while the timer still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture the current exercise details.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer6 = findViewById (R.id.ejer6);
        int  resId6 = R.drawable.ic_tool_8;
        ejer6.setImageResource (resId6);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown, and returning to this screen does not
                // resume it by itself.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Holds user settings: "voz" turns spoken cues on and "pito" the end whistle, both true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 40 here and the first timer runs 40 * 1000 =
        // 40000 ms.
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when paused, so pressing continue during a running countdown cannot
                // start a second timer beside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer explicitly so it cannot tick alongside the new one before
                // it has seen a flag.
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                // Resumes from the last saved remaining time. For example, pausing at 25300 ms
                // left starts a new 25300 ms countdown with 100 ms ticks.
                long millisInFuture = timeRemaining;
                CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For 25000 ms left with duration 40, progress is 25000 / 400 = 62 and
                            // the label shows 25000 / 1000 = 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A paused or canceled timer that still reaches its end must not move on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                runningTimer = countDownTimer;
                countDownTimer.start();

                if(sharedPref.getBoolean("voz", true)) {
                    String utext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utext);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stops at its next tick once isPaused is set below. The spoken cue
                // comes before that.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String uText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(uText);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags keeps the countdown from calling onCountdownFinish after this
                // screen has been replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String uText = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name, then moves
                    // back to Pause_6.
                    ttsManager.initQueue(uText + name);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, and the zero transition
                // animations make the switch instant.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // A forward skip announces the next exercise, as onCountdownFinish does, and opens
                // the same Pause_7 screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String uText = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(uText + name);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog, then pauses. The dialog's continue button only dismisses
                // it, so the timer stays paused until the continue image on this screen is
                // pressed.
                new DialogCerrarRutina(com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button = findViewById(R.id.buttonShare);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created in onCreate before any click can run, since click callbacks arrive only after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown lasts duration * 1000 = 40000 ms and ticks every 100 ms, so the
        // label and bar update ten times a second.
        long millisInFuture = duration * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        runningTimer = countDownTimer;
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, such as after returning from
        // the detail screen, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit confirmation and pauses the countdown,
        // as the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * optional cues and hands over to Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String uText = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(uText + name);
        }

        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Initialize ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner loads once, from onCreate, and the listener's callbacks are empty, so load
        // results change nothing here.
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
    public void onResume(){
        super.onResume();
        AdView mAdView = mBottomBanner;
        if (mAdView != null) {
            // Resumes and pauses the banner with the activity. The null check covers a layout
            // without the ad view.
            mAdView.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        AdView mAdView = mBottomBanner;
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the last started timer so its ticks stop updating views of a destroyed activity.
        if (runningTimer != null) {
            runningTimer.cancel();
        }
        AdView mAdView = mBottomBanner;
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor, so creating an instance
     * is enough to display it. It works on the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it as the close icon and continue
            // button do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Marks the countdown canceled, then finishAffinity closes this activity and
                    // those below it in the task before the Clase4Nivel3Entreno7 screen is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno7.class));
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
