/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF loaded
 * from assets, a countdown number and a progress bar, speaks cues when enabled, and shows a bottom
 * banner ad. A 35-second countdown starts when the screen is created. The info, pause, share and
 * close actions set isPaused, which makes the running timer cancel itself on its next tick, while
 * timeRemaining keeps the last value so Play can resume from there. When the countdown ends, or
 * the right arrow is pressed, the screen moves to Pause_3, and the left arrow moves to Pause_2.
 * Each of these moves finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners and the timer callbacks share screen state through the isPaused, isCanceled
 * and timeRemaining fields.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise title, also spoken in the cue when the left arrow is pressed.
     */
    String ejercicioName;
    /**
     * Name of the following exercise, spoken before moving to Pause_3.
     */
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Asset file name that is read into the GIF view and also passed to the detail screen.
     */
    String ejercicioGif;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. The listeners that use it can only fire after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every action that halts the exercise. The timer checks it on each tick and in
     * onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen through the arrows or Exit, so a timer that finishes later
     * does not start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    /**
     * Milliseconds left as of the last unpaused tick. Play restarts the timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, rotating the device does not recreate the activity, which would
        // restart the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoDialog = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the GIF and the countdown, and the user resumes with Play.
        btnInfoDialog.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases6Nivel3Entreno20(MainActivity2.this);
        });

        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";
        ejercicioNext = getResources().getString(R.string.z74);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides the ejer11 to ejer15 markers of the shared activity_clase_ejercicio layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click lambda below pass these values as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener((v) -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnPlay = findViewById(R.id.continuar);
        btnPlay.setOnClickListener((v) -> {
            //Play animation GIF
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false; // Reset canceled flag

            //Countdown timer
            long remainingTime = timeRemaining;
            // Any earlier timer is cancelled first so two timers never update the same views. For
            // example, when paused at 20400 ms, the new timer runs another 20.4 s.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(remainingTime, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates, so 34999 ms shows 34.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is the remaining share in percent. With duration 35 the divisor
                        // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // A paused or canceled timer stops itself here, and the views keep their
                        // last shown values.
                        cancel();
                    }
                }

                public void onFinish() {
                    // Keeps the screen from navigating when the user has paused or left just as
                    // time ran out.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }

            }.start();

            // Spoken cues are on unless the "voz" preference is false, and that same key gates
            // every cue on this screen.
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }

        });

        ImageView btnPause = findViewById(R.id.pausa);
        // Pause only sets the flag. The timer sees it within one 100 ms tick and cancels itself.
        btnPause.setOnClickListener((v) -> {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
            isPaused = true;
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to Pause_2 and announces the current exercise name.
        left.setOnClickListener((v) -> {
            isPaused = true;
            isCanceled = true; // Set canceled flag
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa) + ejercicioName;
                ttsManager.initQueue(text);
            }
            Intent intent = new Intent(MainActivity2.this, Pause_2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finish removes this screen from the back stack, so returning from the pause screen
            // does not land here.
            finish();

        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to Pause_3 just like a finished countdown, but without the whistle.
        right.setOnClickListener((v) -> {
            isPaused = true;
            isCanceled = true; // Set canceled flag
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa) + ejercicioNext;
                ttsManager.initQueue(text);
            }
            Intent intent = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        });

        ImageView btnCerrarDialog = findViewById(R.id.buttonClose);
        btnCerrarDialog.setOnClickListener((view) -> {
            // The close dialog pauses the exercise. Choosing continue only dismisses it, so Play
            // is needed to restart the timer.
            new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView btnShareDialog = findViewById(R.id.buttonShare);
        btnShareDialog.setOnClickListener((view) -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking bar drain from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown timer
        long totalTimeMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor, so callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            btnCerrarDialog.setOnClickListener(view -> dialog.dismiss());

            // Exit sets isCanceled so a still-running timer cannot navigate. It then clears the
            // task's activities with finishAffinity and opens the Clase6Nivel3Entreno20 screen.
            buttonExit.setOnClickListener(view -> {
                isCanceled = true;
                dialog.dismiss();
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
            });

            buttonContinue.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
        }
    }

    /**
     * Called only from an onFinish that passed the pause and cancel checks. It forces the bar to 0
     * because the last tick may have left a small value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Requests a banner with DEVICE_ID added as a test device. Both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);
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
        // Passes the lifecycle on to the banner. The null checks keep these calls from failing if
        // the banner was never assigned.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops tick callbacks that would otherwise keep updating views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
