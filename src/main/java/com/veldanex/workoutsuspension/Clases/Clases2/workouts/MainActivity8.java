/*
 * Runs one timed exercise in a workout sequence. It loads an animated GIF from the assets, counts
 * down 40 seconds on a text label and a progress bar, and speaks cues when the "voz" preference is
 * on. When the countdown ends or "next" is tapped, it opens Pause_9 and finishes; "back" opens
 * Pause_8 instead. The click listeners and the timer callbacks share the isPaused, isCanceled,
 * timeRemaining and countDownTimer fields. Pausing only sets a flag, and resuming builds a new
 * timer from the last remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen for one exercise, with its name, description, GIF and next-exercise name fixed in
 * onCreate.
 */
public class MainActivity8 extends AppCompatActivity {
    /**
     * Created near the end of onCreate and used by the click handlers and onCountdownFinish. No
     * click can arrive before onCreate returns, so the handlers always find it set.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pausing and leaving stop the running timers only through these two flags. A timer checks them
     * on each tick and cancels itself, so a stop takes effect within about 100 ms, not instantly.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current: the one started in onCreate or the latest one built by a
     * resume tap.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (back, next or exit dialog). Resume clears it again, together
     * with isPaused.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    private int duration;
    /**
     * The milliseconds left at the last tick that ran unpaused. Resume starts the new timer from
     * this value, so the countdown picks up where it stopped.
     */
    private long timeRemaining = 0;

    /**
     * The name, description, GIF file and video value are passed to the detail screen. The
     * next-exercise name is used in the spoken cue.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Wires every control, then starts the first countdown as the last step, so the timer starts
     * only after the views and ttsManager exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //vertical only
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z52);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";

        // Sent as the "video" extra to DetailActivityClases. It is not used anywhere else in this
        // class.
        ejercicioVideo = "E0H8ps7zvb8";

        ejercicioNext = this.getResources().getString(R.string.z60);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_02);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //import gif animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into a byte array for GifImageView. If the asset cannot be read,
        // the exception is swallowed and the exercise runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {

        }

        //extra data for the detail activity
        String titu = ejercicioName;
        // Copies used inside the info listener. Local variables captured by an anonymous class
        // must be effectively final.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imageView2 = (ImageView) findViewById(R.id.ejer8);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It does not resume by itself
                // when the user returns; the continue button must be tapped.
                isPaused = true;

                Intent myIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                myIntent.putExtra("titulo",titu);
                myIntent.putExtra("desc",desc);
                myIntent.putExtra("gif",gif);
                myIntent.putExtra("video",video);

                MainActivity8.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //exercise duration in seconds
        String etime = "40";
        // The duration is in seconds and drives both the timer length (duration * 1000 ms) and the
        // progress divisor (duration * 10).
        duration = Integer.parseInt(etime);

        //info rutina
        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Showing the routine info also pauses the countdown, like the detail and share
                // actions.
                new DialogInfoClases2NoEquip(MainActivity8.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // resume
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without this guard, tapping continue while the timer runs would restart it from
                // timeRemaining and briefly leave two timers alive.
                if (!isPaused) return;
                // Each tap builds a fresh timer from timeRemaining, once the old timer is
                // cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //CountDownTimer

                if (countDownTimer != null) {
                    // The old timer is cancelled before the reference is replaced, so it cannot
                    // keep ticking on its own.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds onto a 0–100 scale. With duration 40
                            // the divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A cancelled timer may still reach onFinish. This check stops it from
                        // moving to the next screen after a pause or a navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String getDescription = MainActivity8.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getDescription);
                }
            }
        });

        // pause
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause button stops the animation and sets the flag but leaves the timer
                // object in place. The timer cancels itself on its next tick.
                gifImageView.stopAnimation();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String getDescription = MainActivity8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getDescription);
                }

                isPaused = true;
            }
        });

        // back
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the running timer cannot also call onCountdownFinish and
                // open Pause_9 while Pause_8 is starting.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogoA = MainActivity8.this.getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(dialogoA + text);
                }

                Intent myIntent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(myIntent);
                // Passing 0 and 0 turns off the transition animation, so the change to the pause
                // screen is instant.
                overridePendingTransition(0, 0);

                // Finishing removes this exercise from the back stack, so returning from the pause
                // screen does not land here again.
                finish();
            }
        });
        // next
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogoA = MainActivity8.this.getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(dialogoA + text);
                }

                // Same destination as a natural finish: tapping "next" skips the rest of the
                // countdown.
                Intent myIntent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);

                    finish();

            }
        });

        // close
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog itself; the
                // countdown is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share with friends
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                MainActivity8.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value drain in the opposite
        // direction on screen.
        progressBar.setRotation(180);

        //TTS
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int: 40 * 1000 = 40000 ms, then widened to long.
        long millisInFuture = duration * 1000;

        // The first timer of the screen ticks every 100 ms. Its callbacks follow the same rules as
        // the timers built on resume.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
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
            @Override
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
        // onStart restarts the GIF every time the screen becomes visible, even when the countdown
        // is still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog for leaving the routine. Its constructor does all the work and shows
     * the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed by the back key or an outside tap.
            // Every way of dismissing it leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled so it cannot move to the next exercise while
                    // the activity closes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));

                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the continue button
                    // on the screen is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from onFinish while neither flag is set. It resets the bar, plays the whistle
     * when "pito" is on, speaks the next exercise's name when "voz" is on, then opens Pause_9 and
     * finishes.
     */
    private void onCountdownFinish() {

        // The last tick may leave a small value above zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        //whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            String dialogoA = MainActivity8.this.getResources().getString(R.string.pausa);
            String text = ejercicioNext;

            ttsManager.initQueue(dialogoA + text);
        }

        Intent myIntent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(myIntent);
        overridePendingTransition(0,0);

        finish();
    }
    //Banner
    private void setUpBottomBanner() {
        // Builds the ad request, loads it into the bottom banner and attaches a listener whose
        // callbacks do nothing.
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
        // The null checks guard the banner calls in onResume, onPause and onDestroy.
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
        // Cancelling here stops any timer that is still running after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
