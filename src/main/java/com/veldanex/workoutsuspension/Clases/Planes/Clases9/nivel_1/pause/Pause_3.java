/*
 * Runs a 35-second rest countdown that shows an exercise's GIF, title and a banner ad, then plays
 * the enabled cues and opens MainActivity3. onCreate connects every control to three shared
 * fields: the timer reads isPaused and isCanceled on each tick and in onFinish, and the play
 * button restarts from timeRemaining. Pause, info, share, close and back only pause; left, right
 * and the exit dialog's leave button also cancel before starting another screen. Whistle and voice
 * cues depend on the "pito" and "voz" preferences, each treated as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the fifth exercise. It counts down, then opens MainActivity3. The left
 * and right buttons skip straight to MainActivity2 or MainActivity3.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Read only in setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * The first four describe the exercise on this screen and feed the title and detail screen;
     * ejercicio0Name is spoken only when the left button returns to MainActivity2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it must not
     * be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by each interrupting control and cleared only by the play button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set by left, right and the dialog's leave button and cleared by play; while set, onFinish
     * does not open MainActivity3.
     */
    private boolean isCanceled = false;

    /**
     * Written only by a running tick, so it keeps the time left when the countdown stopped; zero
     * before the first tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the GIF and countdown, and only the play button restarts
                // the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(Pause_3.this);
            }
        });

        // Names come from string resources so speech and title follow the device language.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the full GIF asset into a byte array; on IOException the screen simply has no
            // animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejercicioBox_3 = findViewById(R.id.ejer3);
        ejercicioBox_3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the whole icon with colorRojo to mark the ejer3 slot.
        ejercicioBox_3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_07);


        // Captured as final locals for use inside the listener.
        final String titulo2 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps onFinish from navigating while
                // that screen is shown.
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Init bottom barner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before this call, which uses it directly.
        setUpBottomBanner();

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The parsed literal sets a 35-second rest.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar empty from the other end.
        progressBar.setRotation(180.0F);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must exist before the timer starts, since onFinish and the buttons speak through it.
        ttsManager.init(this);

        // Computed in long arithmetic: 35 * 1000L = 35000 ms.
        final long milliseconds = duration * 1000L;
        // 100 is the tick interval in milliseconds given to the helper timer.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Every tick checks these flags and the timer cancels itself once either is set.
                // timeRemaining is saved only while running, so a paused timer keeps the last value
                // for resuming.
                if (!isPaused && !isCanceled) {
                    // Whole seconds by truncation, e.g. 20999 ms shows 20.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives 100 at the start (35000 / 350) and 0 at the end; 7000 ms left gives
                    // 20.
                    int curProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(curProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }
            public void onFinish() {
                // Blocks navigation if a pause or cancel came after the final tick.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakName = ejercicioName;
                    // Speaks the name of the exercise about to begin before its screen opens.
                    ttsManager.initQueue(speakName);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_3.this , MainActivity3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // routine goes on with MainActivity3 as the only screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog; isPaused makes the current timer cancel on its next tick.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so extra presses never create a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Also clears isCanceled so the resumed timer can reach onFinish.
                isCanceled = false;
                // Resumes from the saved remainder: pausing at 9400 ms gives a 9400 ms timer, and
                // the bar resumes near 26 because progress still uses the full 35-second scale.
                final long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled before replacement so only one updates the
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int curProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(curProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speakName = ejercicioName;
                            ttsManager.initQueue(speakName);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_3.this , MainActivity3.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        // Same as the first timer: MainActivity3 ends up the only screen in the
                        // task.
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the spoken cue is optional; the pause itself always takes effect.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled must be set before leaving. Otherwise the running countdown would
                // still finish and open MainActivity3 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                // Speaks the previous exercise's name, matching the screen reopened below.
                if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(ejercicio0Name);}
                Intent myIntent = new Intent(Pause_3.this , MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead also sets isCanceled, so the pending countdown does not open
                // MainActivity3 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(ejercicioName);}
                // Opens the next exercise immediately without waiting for the countdown.
                Intent myIntent = new Intent(Pause_3.this , MainActivity3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can reach isCanceled and finish; the instance is not stored.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView x = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; play must be pressed to resume.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown, so it cannot start MainActivity3 after the
                    // user has chosen to leave the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After finishing, the level screen is opened with the application context.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Adds a listener to bottom banner ad and starts loading the ad.
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is added as a test device before the request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Empty callbacks: ad events do not affect the countdown.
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle; the null check guards a missing view.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes only the ad, not the countdown.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the timer so it cannot reach onFinish and open MainActivity3 after
            // destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
