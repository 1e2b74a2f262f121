/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and a GIF loaded
 * from assets, then counts down 35 seconds with a rotated progress bar and a seconds label. When
 * time runs out it whistles, announces the next exercise by text-to-speech and opens the following
 * pause screen. The isPaused and isCanceled flags are shared by every button, the exit dialog and
 * both countdown timers: each timer checks them on every 100 ms tick and cancels itself. The
 * continue button builds a fresh timer from the saved timeRemaining, and a bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise. Everything is wired in onCreate, and leaving through the arrows or
 * the countdown starts a pause screen and finishes this activity.
 */
public class MainActivity12 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, before any click handler can run and
     * speak.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; also the base of the progress percentage divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * True while the countdown must not advance; set by pause, info, detail, share, close and
     * back, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned because the screen is being left, so neither timer callback
     * navigates afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts from this value.
     * Stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Content of the current exercise; ejercicioNext is the name spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and freezes the countdown before showing the info dialog;
                // only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true; // pause the timer
                new DialogInfoClases6Nivel1Entreno15(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z28);

        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView plays from a byte array, so the whole asset is read into memory. If it
            // cannot be opened the exception is swallowed, the view stays empty and the timer
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {

        }
        // Final copies so the anonymous listener below can capture them.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen without finishing this one, so returning lands here with the
        // countdown still paused.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // pause the timer
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });


        // shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // timer
        duration = Integer.parseInt("35");

        //Find the +ADS UNIT IN LAYOUT
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Initiate a generic request to load it with an ad
        setUpBottomBanner();


        ImageView cont = (ImageView)findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping while the countdown runs does not restart it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy of the saved remaining time; the new timer counts down from it.
                long timeRemaining = MainActivity12.this.timeRemaining;
                // The old timer may still be scheduled if no tick has run since the pause flag was
                // set, so it is cancelled before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate. Both flags are cleared above, or
                // its first tick would cancel it at once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of time left: with duration 35 the divisor is 350, so
                            // 35000 ms gives 100, 17500 gives 50 and anything under 350 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity12.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // sound
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioNow = getResources().getString(R.string.sn_weiter);
                    String texto = ejercicioNow;
                    // Announces the resume when the voice preference is on, which is the default
                    // when it was never set.
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes its next tick, at most
                // 100 ms later, cancel it while timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                // sound
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioNow = getResources().getString(R.string.sn_pause);
                    String texto = ejercicioNow;
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer can neither tick nor
                // finish into a second navigation.
                isPaused = true; // pause the timer
                isCanceled = true;

                // sound
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioNow = getResources().getString(R.string.pausa);
                    // Spoken text is the pause string joined directly to the current exercise
                    // name.
                    String texto = ejercicioNow + ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Go to previous pause
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                // Pause_12 is the preceding pause screen. Finishing drops this step from the back
                // stack, and the zero transition animations make the swap instant.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // pause the timer
                isCanceled = true;

                // sound
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioNow = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same way the natural end does in
                    // onCountdownFinish.
                    String texto = ejercicioNow + ejercicioNext;
                    ttsManager.initQueue(texto);
                }

                // Go to next activity
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                // Pause_13 is the same target that onCountdownFinish uses.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it. The countdown stays frozen whichever dialog button
                // is pressed, until the screen's continue button is used.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true; // pause the timer
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // pause the timer
                // construit on lien pour telecharger l'application dans le market
                String UrlB = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent Intentpartage = new Intent(Intent.ACTION_SEND);
                Intentpartage.setType("text/plain");
                Intentpartage.putExtra(Intent.EXTRA_TEXT, UrlB);
                // Offers a plain-text share chooser carrying the store listing link.
                startActivity(Intent.createChooser(Intentpartage, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction as the progress value drops toward
        // 0.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees
        textView = (TextView) findViewById(R.id.timer);                   // establecer texto del temporizador


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // timer
        long timeInMillis = duration * 1000; // convert to milliseconds
        // First countdown: 35000 ms in 100 ms ticks, started as soon as the screen is created.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every button that leaves or interrupts the exercise sets isPaused or isCanceled,
                // which stops this timer on its next tick.
                if(!isPaused && !isCanceled) { // Check if the timer is not paused
                    // Update the text of the TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress of the ProgressBar
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this instance; a later resume creates a new one rather than restarting
                    // it.
                    cancel(); // stop the countdown
                }
            }
            @Override
            public void onFinish() {
                // Keeps a timer that reaches zero after a pause or an exit from advancing the
                // workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example after the
        // detail screen; the countdown itself is not resumed here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit confirmation and freezes the countdown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true; // pause the timer
    }

    /**
     * Exit confirmation dialog that is built and shown entirely by its constructor; the instance
     * is not kept.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            boolean cancel_pre = true;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(cancel_pre);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Marks the timer abandoned before the activities are closed.
                    isCanceled = true; // stop the countdown
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task, then starts the
                    // workout's overview screen fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Runs only from onFinish when neither flag is set, meaning the exercise ran out undisturbed.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty whatever value the last tick left.
        progressBar.setProgress(0);

        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // sound
        if (sharedPref.getBoolean("voz", true))
        {
            String ejercicioNow = getResources().getString(R.string.pausa);
            // Spoken text is the pause string joined directly to the next exercise name.
            String texto = ejercicioNow + ejercicioNext;
            ttsManager.initQueue(texto);
        }

        // Go to next activity
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        // Finishing after starting the pause screen keeps this step off the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // ADD A NEW BANNER LISTENER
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
        // Passes the lifecycle on to the ad view so it resumes refreshing only while the screen is
        // in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses ad refresh while the screen is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick can touch the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the ad view's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
