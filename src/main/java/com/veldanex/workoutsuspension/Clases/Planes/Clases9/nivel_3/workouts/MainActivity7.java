/*
 * Drives one timed exercise screen in a workout sequence: title, looping GIF from assets and a
 * 40-second countdown that hands off to a pause screen when it runs out. Button handlers and the
 * timer callbacks share the isPaused and isCanceled flags, and no handler stops the timer
 * directly; the timer cancels itself on the next tick that sees a flag set, leaving the last
 * remaining time in timeRemaining. Resume starts a new timer from that time. Voice cues and the
 * whistle follow the "voz" and "pito" preferences, and the banner ad tracks the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity
{
    /**
     * Passed to the ad request builder as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every handler that leaves the timer running unattended; the next tick then cancels
     * the timer, and resume requires it to be true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, so a timer that still finishes does not call
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last running tick, the starting point for resume.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opens the plan's info dialog and pauses; the countdown stays stopped until resume is
        // pressed.
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the full GIF asset as bytes into the view; a read failure is caught and the screen
        // is built without the animation.
        try {
            InputStream gif = this.getAssets().open(ejercicioGif);
            byte[] bytes2 = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies taken after the exercise data is set, captured by the detail listener
        // below.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gi = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        // Opening details pauses the countdown, which stops on its next tick, and passes the
        // exercise data as four extras.
        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gi);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second duration, giving a 40000 ms first countdown.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts during a pause, so repeated presses while running can't create extra
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingInMillis = timeRemaining;
                // The old timer may not have ticked since the pause and would otherwise run again
                // once the flags are cleared; cancelling it keeps one timer on the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from the saved remaining
                // time.
                countDownTimer = new CountDownTimer(timeRemainingInMillis,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Any handler that set a flag stops the timer here on the following tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Divides by duration * 10 = 400: 40000 ms left gives 100, 10000 ms
                            // gives 25, under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only while running, so after a pause it holds the last
                            // tick's value.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the tick that follows cancels the timer and leaves
                // timeRemaining in place.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer and keep its onFinish from navigating a second
                // time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String name =  ejercicioName;
                    // Pause phrase and current exercise name are joined with no separator.
                    ttsManager.initQueue(textoPausa + name);
                }
                // Back leads to Pause_7; finishing with a zero transition replaces this screen
                // without animation.
                Intent mainIntent = new Intent(MainActivity7.this, Pause_7.class);
                MainActivity7.this.startActivity(mainIntent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String next =  ejercicioNext;
                    ttsManager.initQueue(textoPausa + next);
                }
                // Forward leads to Pause_15, the same screen the countdown reaches in
                // onCountdownFinish.
                Intent mainIntent = new Intent(MainActivity7.this, Pause_15.class);
                MainActivity7.this.startActivity(mainIntent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself when constructed; pausing stops the countdown while it
                // is open.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store page as plain text through the system chooser, leaving the
                // countdown paused.
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half-turn rotation makes the bar drain toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Set up before the first timer runs, so every later speech call has a manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int product widened to long; 40 * 1000 = 40000 fits.
        long timeInMillis = duration * 1000;
        // Started only after the bar and timer text exist, since each tick writes to them.
        countDownTimer = new CountDownTimer(timeInMillis,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF every time the screen becomes visible, including straight after onCreate.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving, so exit goes through the
        // dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina
    {
        /**
         * Building an instance shows the close-routine dialog; nothing is kept on the object.
         */
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap only dismisses it and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the paused timer from ever finishing into a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity in this task, then opens the plan's overview screen
                    // fresh.
                    finishAffinity();
                    startActivity(new Intent(MainActivity7.this.getApplicationContext(), Clase9ActivityNivel_3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only dismisses; the user restarts the countdown with the resume button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only when a timer finishes with neither flag set: empties the bar, whistles and
     * announces the next exercise if enabled, then moves to Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String pausa2 =  ejercicioNext;
            ttsManager.initQueue(pausa + pausa2);
        }
        // Same target as the forward button.
        Intent mainIntent = new Intent(MainActivity7.this, Pause_15.class);
        MainActivity7.this.startActivity(mainIntent);
        MainActivity7.this.overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }

    /**
     * Requests an ad with the test device registered and loads it into the banner; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);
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
        // Keeps the banner in step with the activity's resume, pause and destroy callbacks.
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
        // Cancels the timer so no tick touches views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
