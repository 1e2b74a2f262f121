/*
 * Runs one timed exercise step of a guided workout: it shows the exercise title and looping
 * animation, counts down 35 seconds on a text label and a progress bar, and on expiry plays a
 * whistle, speaks the next exercise and jumps to the Pause_11 screen. The isPaused and isCanceled
 * flags are shared by every button handler and by the timer callbacks. Any handler sets a flag,
 * and the running timer cancels itself on its next tick, keeping the last remaining time in
 * timeRemaining. The play button then starts a fresh timer from that value. The left and right
 * arrows leave early for Pause_10 or Pause_11, and a close dialog can abandon the whole routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Filled from the remaining time on each tick and rotated 180 degrees in onCreate, so it
     * drains in the opposite direction to the default.
     */
    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Step length in whole seconds. It sets the timer length and the divisor that scales remaining
     * milliseconds to progress.
     */
    private int duration;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Read by both timers on every tick. Once true, the next tick cancels the timer, and onFinish
     * skips the transition.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the activity is being left, by the arrows or the exit dialog, so no pending timer
     * callback can start onCountdownFinish a second time.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining millisecond count seen by a tick. The play button uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    String ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Stops only the animation. The countdown stops itself on its next tick because
                // isPaused is set.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno15 dialogInfoClases5Nivel1Entreno15 = new DialogInfoClases5Nivel1Entreno15(MainActivity10.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z65);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        // Passed unchanged to the details screen as the video extra.
        ejercicioVideo = "BCW8kgr8D9c";
        // Title of the following exercise, spoken when moving forward by the right arrow or on
        // normal completion.
        ejercicioNext = this.getResources().getString(R.string.z74);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);
        // On an IOException the view stays empty and the timer still runs.
        try {
            java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {
        }

        // Copies of the exercise fields captured by the info click handler and sent as extras to
        // the details screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string literal, giving 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonPlay = findViewById(R.id.continuar);

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Ignored unless a pause is in effect, so a second timer is not started while one
                // is still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reads the saved value before the old timer is cancelled, so the new timer
                // continues from the last tick the old one recorded.
                long timeRemainingTemp = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingTemp,100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Scales remaining time to a percentage. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not advance the workout, even
                        // if it reaches its end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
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

            public void onClick(View view) {
                // Both flags are set before navigating, so the current timer stops itself and its
                // onFinish does nothing after this screen closes.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pause together with the current exercise, the one the user is
                    // stepping back to.
                    ttsManager.initQueue(stop + next);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closing this activity keeps only one exercise or pause screen on the back stack
                // at a time.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(stop + next);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Constructing the helper builds and shows the dialog at once. The object itself
                // is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so its fill runs in the opposite direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the click handlers are registered. Those handlers run only after onCreate
        // returns, so they always find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms. The tick interval of 100 ms keeps the label and bar updated
        // ten times per second.
        long durationTemp = duration * 1000;
        countDownTimer = new CountDownTimer(durationTemp,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, so 34999 ms displays as 34.
                    textView.setText(""+millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                }
                else {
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
        // Paired with onStop so the animation does not run while the activity is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. It pauses and
        // asks through the dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish after the pause and cancel checks. It does the same
     * forward transition as the right arrow, plus a whistle and an emptied bar.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference "pito" also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String stop = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(stop + next);
        }
        Intent intent = new Intent(this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Dialog asking whether to leave the routine. Its close and continue buttons only dismiss it,
     * leaving isPaused true, so the user resumes with the play button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled so no late callback opens a pause screen after
                    // the routine is left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task before opening the
                    // routine overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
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
 /*
       ADS
   */

    private void setUpBottomBanner() {
        // Builds a banner request that treats the device with the listed ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the banner change nothing on
        // this screen.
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
        // Guarded because the lifecycle callbacks also run when the banner view is absent.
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
        // Stops the last timer created, the first one or the one from the play button, so it
        // cannot tick on a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
