/*
 * Runs one timed exercise as a 20-second countdown that ticks every 100 ms and updates a seconds
 * label and a reversed progress bar, with a looping GIF, spoken cues and a banner ad alongside.
 * The pause, info, detail, share, close, back and arrow handlers set the shared flags isPaused and
 * isCanceled. A running timer that sees either flag cancels itself on its next tick and skips its
 * finish. The play handler clears both flags and starts a fresh timer from timeRemaining. A
 * natural end or an arrow press speaks a cue, opens Pause_7 or Pause_15 and finishes this screen,
 * while the exit dialog clears the task and opens Clase5Nivel3Entreno4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Passed to the ad request in setUpBottomBanner as a Mobile Ads test-device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales remaining milliseconds to the 0–100 progress
     * range through the divisor duration * 10.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set true by the pause, info, detail, share, close, back and arrow handlers, and cleared only
     * by play; a running timer that sees it cancels itself and ignores its finish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the two arrows and the exit button, which all leave the screen; the timers treat it
     * exactly like isPaused, and play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which play restarts the countdown
     * from; it stays 0 until such a tick has happened.
     */
    private long timeRemaining = 0;
    /**
     * Current exercise's title, text, GIF asset name and video key, filled in onCreate;
     * ejercicioNext is the name announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Handlers registered here read gifImageView and ttsManager only when clicked, which can
        // only happen after onCreate has assigned both further down.
        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown; only the play button resumes it.
                new DialogInfoClases5Nivel3Entreno4(MainActivity7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_19);
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";
        ejercicioNext = getResources().getString(R.string.trx_10);

        ImageView img_ejer = (ImageView) findViewById(R.id.image);
        img_ejer.setImageResource(R.drawable.clases_b_05);

        TextView textView_ejer = (TextView) findViewById(R.id.titulo);
        textView_ejer.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view; a
            // failure to open or read it falls into the catch below.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the exercise is shown without animation
        }

        // Final copies so the detail-screen click handler can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        // Sets the ic_tool_8 icon on the ejer7 view of the shared layout.
        ImageView img_tool_ejer = (ImageView) findViewById(R.id.ejer7);
        img_tool_ejer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.info);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, text, GIF asset name and video key under
                // the extras titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // The voz and pito switches are read from these preferences at each cue, so a change made
        // mid-exercise applies to the next cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds: the first timer runs 20 000 ms and the progress divisor becomes 200.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so tapping play cannot start a second
                // timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last recorded tick. Any earlier timer
                // is cancelled first.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer in onCreate, ticking every 100
                // ms from the saved remainder.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by duration * 10 gives the percent left, e.g. 7
                            // 800 / 200 = 39 and 20 000 / 200 = 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here, and timeRemaining
                            // keeps the value from the previous running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a finish that arrives after a pause or cancel was requested but
                        // before a tick could cancel the timer.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the timer itself is cancelled by its own next tick,
                // up to 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags go up before leaving, so the running timer neither updates the views
                // nor calls onCountdownFinish during the switch.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces the current exercise's name, while the right arrow
                    // announces ejercicioNext.
                    String speech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speech);
                }
                // The left arrow leads to Pause_7, the right arrow and the natural end lead to
                // Pause_15.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancellation as the left arrow before moving on to Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows without blocking, so the animation stop and the pause flag
                // below take effect while it is open.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store-page text through the system chooser; the countdown stays
                // paused after returning.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.trainingapp";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created after the listeners are registered but before any click can be handled, so every
        // cue finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20 000 ms, computed in int and widened to long.
        long millisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // At the first tick the ratio is about 20 000 / 200 = 100, a full bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so a later resume starts from the last unpaused
                    // tick.
                    timeRemaining = millisUntilFinished;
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen; the pause flag is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the same exit dialog as the close button and pauses
        // the countdown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor; the instance holds no
     * state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog01 = new Dialog(context);
            dialog01.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press dismisses the dialog and leaves the exercise paused.
            dialog01.setCancelable(true);
            // Transparent window background so only the shape drawn by the layout is visible.
            dialog01.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog01.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog01.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog01.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog01.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog01.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any still-running timer stop without reaching
                    // onCountdownFinish.
                    isCanceled = true;
                    dialog01.dismiss();
                    // Finishes this activity and those below it with the same affinity before
                    // opening Clase5Nivel3Entreno4, so the exercise screens are not left on the
                    // back stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the cross icon, this only closes the dialog; the countdown stays paused
                    // until play is pressed.
                    dialog01.dismiss();
                }
            });
            dialog01.show();
        }
    }

    /**
     * Called from onFinish of both countdowns. It ends the exercise the same way the right arrow
     * does: it speaks the next exercise's name, opens Pause_15 with no transition animation and
     * closes this screen. Whistle and voice are each on unless the "pito" or "voz" preferences are
     * set to false.
     */
    private void onCountdownFinish() {
        // Empties the bar before the whistle and the spoken cue.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speech);
        }
        startActivity(new Intent(MainActivity7.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener attached below has empty
        // callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards resume and pause to the banner so its ad activity follows the activity
        // lifecycle.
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
        // Cancelling here keeps a still-running countdown from touching the views of a destroyed
        // screen or opening Pause_15.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
