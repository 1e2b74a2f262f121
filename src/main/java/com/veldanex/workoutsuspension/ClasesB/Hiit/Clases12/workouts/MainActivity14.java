/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF,
 * counts down 35 seconds with a progress bar and spoken cues, and then opens the Pause_15 screen.
 * The shared flags isPaused and isCanceled coordinate the countdown with the buttons. Any pausing
 * action sets isPaused, the running timer cancels itself on its next tick, and the continue button
 * builds a new timer from the saved timeRemaining. Leaving through the left or right arrows, the
 * finish callback or the exit dialog also sets isCanceled, so a leftover timer can neither tick
 * nor navigate.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    /**
     * Exercise length in seconds. It is kept at the full length after a resume because every
     * progress calculation divides by it.
     */
    private int duration;
    private ProgressBar progressBar ;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the exercise: pause, info, detail, share, close and back.
     * Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for good, so onFinish must not start a second
     * navigation.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left at the last processed tick. The continue button uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;

    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation and countdown are paused before the dialog opens, and they stay
                // paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_10);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app's assets into memory. A missing or unreadable
            // asset leaves the view empty without stopping the screen.
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies for the anonymous info listener, which sends them as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here also stops the countdown while the detail screen is in front,
                // because the next tick sees the flag and cancels.
                isPaused = true;

                Intent detail = new Intent(MainActivity14.this, DetailActivityClases.class);

                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 35, so each run lasts 35 seconds, or 35000 ms once converted
        // below.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second timer is never started beside one that is
                // still running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared as well, in case an earlier cancel flag is still set, so the new timer
                // can tick and finish normally.
                isCanceled = false;

                // This local shadows the field. The new timer covers only the remaining
                // milliseconds, for example 20000 ms if the pause came at 20 seconds left, while
                // the field stays at 35.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is built because the paused one cancelled itself. The old one is
                // cancelled just above.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress as a percentage of the full exercise duration
                            int progress = (int) (millisUntilFinished / (MainActivity14.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Spoken cues are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String resName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resName);

                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String resName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resName);
                }
                // The flag is set last. The running timer stops on its next 100 ms tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also navigate.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String resName = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(resName + name);
                }
                Intent Pause_14 = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(Pause_14);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, and onDestroy then cancels
                // the timer.
                finish();

            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String resName = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the pause phrase followed by the next exercise's name, just as the
                    // natural end of the countdown does.
                    ttsManager.initQueue(resName + next);
                }
                Intent Pause_15 = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(Pause_15);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown. Dismissing the dialog does not resume
                // it.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the app's store listing address.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its filled part shrinks toward the opposite
        // end as the time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click listeners are registered, but before any of them can fire,
        // because clicks only arrive once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration = this.duration * 1000;
        // Ticks every 100 ms. Each tick first checks the shared flags, so a pause takes effect
        // within about one tick.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 350. With 35000 ms left the progress is 100, with
                    // 17500 ms it is 50, and with 349 ms it is 0.
                    int progress = (int) (millisUntilFinished / (MainActivity14.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Returns without navigating if the screen was paused or left just before the
            // countdown ended.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown itself is only
        // resumed by the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation. All of its work happens in the constructor, which builds and shows the
     * dialog, so callers create an instance and discard it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back or an outside touch only dismisses the dialog, and the exercise
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevents the cancelled timer's finish callback from opening the next pause
                    // screen while the app leaves.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and every activity below it in the same task before the
                    // class screen is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the user still has to press continue
                    // to restart the timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Resets the bar explicitly, because the last tick can leave a small nonzero value before
        // the finish.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String resName = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(resName + next);
        }

        // This is the same destination as the right arrow, so finishing the exercise and skipping
        // forward both lead to Pause_15.
        Intent Pause_15 = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(Pause_15);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once during onCreate. The attached listener reacts to no events.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the ad view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the ad view. The workout countdown is not affected
            // by this.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timer that is still running so no further ticks update the views after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
