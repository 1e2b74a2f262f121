/*
 * Runs one timed exercise of a workout class. onCreate shows the exercise title, loads an animated
 * GIF from the app's assets, wires the control buttons and starts a 50-second countdown that
 * updates a seconds label and a progress bar every 100 ms. The isPaused and isCanceled flags are
 * shared between the click handlers and the timer callbacks: most handlers only set them, and a
 * running timer cancels itself on its next tick once either is true. The continue button clears
 * both flags and starts a new timer from timeRemaining. When the countdown ends, or the left or
 * right arrow is pressed, the activity may whistle or speak, then opens a pause screen and
 * finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate; the first four go to the detail screen, and
     * ejercicioNext is spoken before moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the base of the divisor that turns remaining milliseconds
     * into a 0 to 100 progress value.
     */
    private int duration;

    /**
     * Set by the pause, info, share, close, back and arrow controls; a tick that sees it true
     * cancels its timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the exercise is being left for good, by the arrows or the exit button of the close
     * dialog, so late timer callbacks neither update views nor navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40);
        ejercicioGif = "z40.gif";
        ejercicioVideo = "Mg-fZKe2OuA";
        ejercicioNext = getResources().getString(R.string.z49);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_24);
        (((TextView) findViewById(R.id.titulo))).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the IOException is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        (((ImageView) findViewById(R.id.ejer2))).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; the user must press continue to
                // restart it.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed duration of 50 seconds, giving the 50000 ms initial countdown below.
        this.duration = Integer.parseInt("50");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases24NoEquip(MainActivity2.this);
            }
        });

        // The ad view is looked up before setUpBottomBanner, which loads an ad into it.
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot start a second timer while one
                // is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // Drops the old timer object before replacing it; a paused one has normally
                    // already cancelled itself on a tick.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, but counting down
                // from the stored remaining time.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer stopped by pausing or leaving must not trigger the
                        // end-of-exercise navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                // The voice preference counts as on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String myText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate, so it exists before any click
                    // can reach this handler.
                    ttsManager.initQueue(myText);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing stops only the GIF and sets the flag; the timer notices on its next
                // tick, within about 100 ms, and cancels itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String myText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before navigating so the old timer cannot reach
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String myText = getResources().getString(R.string.pausa);
                    String myText2 = ejercicioName;
                    // Speaks the pause text followed by the current exercise name.
                    ttsManager.initQueue(myText + myText2);
                }

                // The left arrow goes to Pause_2, while the right arrow and normal completion both
                // go to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Disabling the transition makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String myText = getResources().getString(R.string.pausa);
                    String myText2 = ejercicioNext;
                    ttsManager.initQueue(myText + myText2);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing asks for confirmation and pauses meanwhile; dismissing the dialog leaves
                // the countdown paused until continue is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text share through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills as its value falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created after every listener is registered and before the first
        // timer tick.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 50 seconds times 1000 gives 50000 ms, ticking every 100 ms.
        long millis = this.duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, truncated: 49900 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms gives
                    // 50 and 499 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    /**
     * Builds and shows the close-routine confirmation dialog from its constructor; callers only
     * create an instance and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it, like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Marks the exercise canceled so the paused timer's callbacks do nothing, then
                    // replaces this screen with the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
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

    /**
     * The GIF animation follows visibility: started in onStart and stopped in onStop.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same confirmation dialog as the close button and
     * pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set: empties the bar, whistles if
     * pito is on (default true), speaks the next exercise if voz is on, then replaces this
     * activity with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String myText = getResources().getString(R.string.pausa);
            String myText2 = ejercicioNext;
            ttsManager.initQueue(myText + myText2);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad for the bottom ad view, with the test device id added to the request.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing else on the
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

        /**
         * Resumes the banner along with the activity; the null check skips it if the view was
         * never assigned.
         */
        @Override public void onResume() {
            super.onResume();
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }

        /**
         * Pauses the banner along with the activity.
         */
        @Override public void onPause() {
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        /**
         * Cancels the current timer so no further callbacks run after destruction, then releases
         * the ad view.
         */
        @Override public void onDestroy() {
            super.onDestroy();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
