/*
 * Runs one timed exercise of a workout. It loads the exercise animation from assets, counts down
 * from 50 seconds while updating a number and a progress bar, and then hands off to a rest screen.
 * The click handlers and the timers share two flags, isPaused and isCanceled, plus timeRemaining.
 * Pausing only raises a flag, and the play button builds a fresh timer from the saved remaining
 * time. The arrows, the natural finish and the exit dialog each leave by starting another
 * activity, with voice prompts and the whistle gated by the voz and pito preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen. A countdown of `duration` seconds runs, and when it finishes the Pause_4
 * screen opens. The left arrow leads to Pause_3 and the right arrow to Pause_4. Pausing is
 * cooperative: the flags below are checked on every tick.
 */
public class MainActivity3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise (info, detail, pause, share, close, back and
     * both arrows) and cleared only by the play button; a timer that sees it true on a tick
     * cancels itself instead of touching the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when the screen is being left (arrows or the exit dialog's Salir) so a pending
     * onFinish cannot navigate a second time; the play button resets it.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button starts its new
     * timer from this value, and it stays 0 until such a tick has happened.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10, so the bar reads
     * as a percentage of this full length even after a resume restarts the timer from a shorter
     * time.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set once in onCreate; the name is the title and is spoken by the left arrow, the
     * description, gif and video go to the detail screen, and ejercicioNext is spoken when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonClaseInfo = findViewById(R.id.buttonInfoClases);
        buttonClaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and raising isPaused halts the countdown on its next
                // tick; nothing in the info dialog path resumes it, so the user must tap play
                // afterwards.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno5(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);


        ImageView clase_bg = findViewById(R.id.image);
        clase_bg.setImageResource(R.drawable.clases_b_05);

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset is read whole into a byte array for GifImageView; if it cannot be opened
            // the exception is dropped, the view shows no animation and the countdown still starts
            // below.
            InputStream inputStream = getAssets().open(ejercicioGif + "");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer1 = findViewById(R.id.info);
        // Final copies let the anonymous listener capture the values as they stand at this point
        // in onCreate.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ejer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(MainActivity3.this, DetailActivityClases.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "50" gives a 50-second exercise, which the first timer turns into 50 * 1000 =
        // 50000 ms.
        String stringValue = "50";
        duration = Integer.parseInt(stringValue);

        // Configure AdMob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because it calls loadAd on that view.
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so repeated taps on play during a running countdown do
                // not start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer counts only what was left, for example 31400 ms if the last
                // unpaused tick saw 31400, so the number resumes at 31 rather than restarting at
                // 50.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // The old timer is cancelled first because the flags are about to be cleared; a
                // timer that had not yet ticked since the pause would otherwise keep running
                // alongside the new one and both would write the views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Integer division gives a 100-to-0 scale: with duration 50 the
                            // divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and 499 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            // This is where a pause or exit actually stops the timer, since the
                            // handlers only set flags.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Rechecking the flags keeps a paused or departing screen from also
                        // playing the whistle and opening the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but this handler can only run after
                // onCreate has returned, so it is already set.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                // Only the flag is set; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are raised before leaving so the running timer cancels itself and its
                // onFinish does nothing, leaving this arrow as the only navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow speaks the current exercise name, while the right arrow and
                    // the natural finish speak ejercicioNext.
                    String next = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(next);
                }

                // The left arrow goes to Pause_3, while the right arrow and the natural finish
                // both go to Pause_4.
                Intent recreate = new Intent(MainActivity3.this, Pause_3.class);
                // finish() removes this screen so it does not stay beneath the next one, and the
                // zero transitions make the swap instant.
                startActivity(recreate);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(next);
                }

                Intent recreate2 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(recreate2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's Cerrar and Continuar buttons only dismiss it, so the exercise stays
                // paused until play is tapped.
                new DialogCerrarRutina();

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configure progress timer
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so it drains toward the opposite side as
        // the progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts because onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Casting before multiplying does the product in long arithmetic; 50 gives 50000 ms.
        final long timer = (long) duration * 1000;
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as the resumed timer: a pause or exit raised before the end
                // suppresses the finish actions.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif animation follows visibility through onStart and onStop, independently of the
        // countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it shows the exit dialog and
        // pauses like the close button.
        new DialogCerrarRutina();

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is the
     * whole call and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialogInfo = new Dialog(MainActivity3.this);
            dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or the back key also dismisses the dialog without
            // resuming the countdown.
            dialogInfo.setCancelable(true);
            dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Inflate the custom layout/view
            dialogInfo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogInfo.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialogInfo.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialogInfo.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogInfo.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is raised first so a pending onFinish cannot open Pause_4.
                    // finishAffinity closes this activity and those below it in the task, and then
                    // the workout's overview screen starts.
                    MainActivity3.this.isCanceled = true;
                    dialogInfo.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogInfo.dismiss();
                }
            });

            // Display the custom alert dialog on interface
            dialogInfo.show();

        }
    }

    /**
     * Called only from a timer's onFinish. It plays the whistle and speaks the next exercise if
     * those preferences are on (both default on), then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        // Cleared explicitly because the last tick can leave a value above zero; a tick at 600 ms
        // gives 600 / 500 = 1.
        progressBar.setProgress(0);
        // Both preference keys default to true when unset, so sound and voice are on unless turned
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(next);
        }

        Intent pause = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * DEVICE_ID is registered as a test device on the request before the banner loads it.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks only call super.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks here and in onPause and onDestroy guard the banner calls in case the
        // view lookup in onCreate returned nothing.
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
        // Cancelling here stops ticks from touching the views after the activity is gone,
        // including when it was left through an arrow or finish().
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
