/*
 * Runs one timed exercise screen of a workout session. It shows an animated GIF read from the app
 * assets and counts down 40 seconds, with a progress bar and a spoken or whistle cue at the end.
 * Every button handler and the timer share the isPaused and isCanceled flags: setting either one
 * makes the running timer stop itself on its next tick or ignore its finish. timeRemaining is
 * saved on each unpaused tick, so the continue button can start a new timer from that point. The
 * timer running out, or the next button, opens Pause_13; the back button opens Pause_12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity  {

    private AdView mBottomBanner;

    // Test device id for ad requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;


    /**
     * Holds the exercise length in seconds. It sets the first timer's length and also scales the
     * progress value on every tick.
     */
    private int duration; // duration in seconds
    /**
     * Any handler that stops the exercise sets this to true. The running timer then cancels itself
     * on its next tick, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * This is set when the screen is being left, through back, next or the exit dialog. It keeps a
     * pending timer callback from updating views or navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * This is the milliseconds left as of the last unpaused tick. Because ticks come every 100 ms,
     * it trails the real time by at most about one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private SharedPreferences sharedPref;

    /**
     * This is created near the end of onCreate. The click handlers that call it can only run after
     * onCreate returns, so by then it is already set.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the exercise the same way the pause button does. Closing
                // the dialog does not restart the timer; the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno6 dialog = new DialogInfoClases4Nivel3Entreno6(MainActivity12.this);
            }
        });


        // These values describe the current exercise. ejercicioNext is spoken when the screen
        // moves on to the following exercise.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_04);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before the view is given the bytes. If the asset
        // cannot be opened, the exception is swallowed and the screen carries on with no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        /** Exercise details passed to the detail screen */
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout mostrarDetails = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the exercise first, so the countdown does not keep
        // running while the detail screen is in front.
        mostrarDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is 40 seconds, so the first timer is started with 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        // Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // A tap while the exercise is already running is ignored. Without this check, the
                // timer would restart from the last saved value and lose up to one tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is started from the saved remaining time. Any timer still running
                // is cancelled first, so only one timer runs at a time.
                startCountdownTimer(timeRemaining);
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Pausing only stops the animation, speaks a cue and sets the flag. The timer
                // notices the flag and cancels itself within about 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;

            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Setting both flags before navigating means the old timer's callbacks do nothing
                // after this screen is left. The cue joins the pause word and the current exercise
                // name with no separator.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(sn_pause + next);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // This goes to Pause_13, the same screen the timer opens when it runs out. The cue
                // here announces the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(sn_pause + next);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView quit = (ImageView) findViewById(R.id.buttonClose);
        quit.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // The close dialog does not resume the exercise by itself. Choosing to continue in
                // the dialog leaves the exercise paused until the continue button is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }

        });


        progressBar =  findViewById(R.id.progressBar);
        // The bar is rotated by half a turn, so it drains from the opposite side.
        progressBar.setRotation(180f);
        textView =  findViewById(R.id.timer);


        // Text-to-speech is set up before the first timer starts, so the cues given by the finish
        // and button handlers have a manager to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer is started with 40000 ms.
        startCountdownTimer(duration * 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted whenever the screen becomes visible again, even if the
        // exercise is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back key opens the same exit dialog as the close button, instead of leaving
        // the screen straight away.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Any existing timer is cancelled first, so only one timer drives the views at a time. Ticks
     * come every 100 ms.
     */
    private void startCountdownTimer(long milliseconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The timer stops only here, on a tick after a flag is set. The flags are not
                // undone, so a cancelled timer never resumes.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down; for example, 39950 ms shows as 39.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // The progress scale uses the full duration, even after a resume, so the bar
                    // carries on from where it stopped. For example, 40000 / (40 × 10) gives 100
                    // at the start, and 20000 / 400 gives 50 halfway through.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // The remaining time is stored only on ticks that were not cancelled. This
                    // keeps the last value seen before a pause, which is what continue restarts
                    // from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // onFinish can be called even after a pause, because cancel() is only called from
                // onTick. The check above returns at once if a flag is set, so only a timer that
                // runs out unpaused opens Pause_13 and finishes this screen.
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }




    /**
     * Constructing this class builds and shows the exit dialog at once. Callers create it for that
     * side effect and do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) mDialog.findViewById(R.id.buttonContinuar);

            /** Close dialog */
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            /** Exit workout and go back to the workout overview */
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen as cancelled keeps the timer from opening a pause screen.
                    // finishAffinity closes this task's activity stack before the workout overview
                    // is started fresh.
                    isCanceled = true;
                    mDialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                }
            });

            /** Return to workout */
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * This runs only when the timer ends with neither flag set. It empties the bar and plays the
     * whistle or voice cue if enabled, both on by default. It then moves to Pause_13 with no
     * transition and finishes this screen, so back does not return to a finished timer.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sn_pause + next);
        }
        Intent intent1 = new Intent(this,Pause_13.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Set up Banner ad.
     */
    private void setUpBottomBanner() {
        // The request registers the listed test device before the banner starts loading.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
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

        // These banner calls are guarded by null checks, like the ones in onPause and onDestroy.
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
        // Cancelling here keeps a running timer from calling back into views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
