/*
 * Runs one timed exercise step: it shows the exercise title, an animated GIF read from assets and
 * a 20-second countdown as seconds text plus a progress bar. The buttons and the timer share the
 * flags mPaused and mCanceled. Buttons set them, each tick stops the running timer once either is
 * set, and onCountdownFinish ignores completion while either holds. Resuming starts a fresh timer
 * from the saved timeRemaining. A finished countdown or the right arrow opens Pause_3, the left
 * arrow opens Pause_2, and both close this screen; spoken cues and the whistle depend on the "voz"
 * and "pito" preferences, which default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen holds one exercise; the neighbouring steps are reached only through the Pause_2 and
 * Pause_3 activities.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data is filled in onCreate; ejercicioNext names the following exercise and is
     * spoken on the way to Pause_3.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise; cleared only by the resume
     * button.
     */
    private boolean mPaused = false;
    /**
     * Set when leaving the screen, so a timer that reaches its end after that does not trigger a
     * second move to Pause_3.
     */
    private boolean mCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; it is also the divisor base for the progress bar, so it
     * must stay non-zero.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button counts down from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer was started last, so resume and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make to run your application only in portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info dialog pauses the exercise and leaves it paused, so the user must press resume
        // afterwards.
        ImageView button1 = (ImageView) findViewById(R.id.buttonInfoClases);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                mPaused = true;
                new DialogInfoClases6Nivel2Entreno4(MainActivity2.this); // info
            }
        });

        //Objetos
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // An asset file name, read through getAssets() below and also passed to the detail screen.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        //vistas
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if reading fails the exception is swallowed and
            // the view shows no animation.
            byte[] bytesArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytesArray);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Local copies are used so the anonymous listener below can capture them.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Opening the detail screen pauses the countdown; it resumes only through the
                // resume button.
                mPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
        // Fixed at 20 seconds, giving a 20000 ms countdown below.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless a pause happened, so a second timer never starts on
                // top of a running one.
                if (!mPaused) return;
                gifImageView.startAnimation();
                mPaused = false;
                mCanceled = false;// Reset Canceled
                // This local shadows the seconds field; here it is in milliseconds, while the
                // progress formula below reads the field through MainActivity2.this.
                long duration = timeRemaining;// Resume from the saved remaining time
                long delay = 100; // 100 ms between ticks
                // The paused timer normally stopped itself on its next tick, but a resume inside
                // the same 100 ms would leave it alive, so it is cancelled here explicitly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, delay) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer ends itself here; its remaining time stays
                        // as it was at the last unpaused tick.
                        if (mPaused || mCanceled) {
                            //Stop Timer
                            cancel(); // Stop Timer
                        } else {
                            // Update TextView and ProgressBar with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divisor is duration * 10 = 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and 150 ms gives 0 after truncation.
                            int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10)); // Update progress value
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Timer finished
                        onCountdownFinish();
                    }
                }.start();


                // The resume cue is spoken only when voice prompts are enabled, which is the
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak11 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak11);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; the next tick sees mPaused and
                // cancels it within about 100 ms.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                mPaused = true;
            }
        });

        ImageView previous = (ImageView) findViewById(R.id .left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so a timer that has not yet ticked again
                // neither updates the views nor fires onCountdownFinish.
                mPaused = true;
                mCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(toSpeak + next);
                }

                // Opening with no animation and then finishing replaces this screen with the
                // previous pause screen instead of stacking it.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity2.this.finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward follows the same path as a finished countdown but plays no
                // whistle.
                mPaused = true;
                mCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(toSpeak + next);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity2.this.finish();

            }
        });

        ImageView button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation; the dialog pauses the exercise even if the user
                // then picks continue, so resume is needed after that.
                new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();
                mPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown because the chooser covers the screen.
                gifImageView.stopAnimation();
                mPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the other side as the progress value
        // falls toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTSManager with the activity context
        ttsManager = new TTSManager();
        // The listeners above reach ttsManager only when clicked, by which point onCreate has
        // assigned it here.
        ttsManager.init(this);

        // 20 s * 1000 = 20000 ms, ticking every 100 ms.
        long duration = this.duration * 1000; // exercise duration in milliseconds
        long delay = 100; // 100 ms between ticks
        countDownTimer = new CountDownTimer(duration, delay) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Same tick logic as the resume timer: update only while running, otherwise
                // cancel.
                if (!mPaused && !mCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // At 12345 ms remaining the bar shows 12345 / 200 = 61.
                    int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10)); // Update progress value
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;

                } else {
                    //Stop Timer
                    cancel(); // Stop Timer
                }

            }

            @Override
            public void onFinish() {
                // Timer finished
                onCountdownFinish();
            }
        }.start();
    }


    /**
     * The GIF is restarted when the screen becomes visible, even if the countdown is paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stopping the animation when hidden leaves the timer alone; the timer keeps ticking unless
     * mPaused is set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the same confirmation dialog as the close button and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);

        gifImageView.stopAnimation();
        mPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, which runs when the countdown reaches its end without
     * cancelling itself.
     */
    private void onCountdownFinish() {
        // A timer that reaches its end after a pause or cancel must not advance the workout.
        if (mPaused || mCanceled) return;
        progressBar.setProgress(0);
        // The whistle sounds first, then the voice names the next exercise.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(toSpeak + next);
        }

        // Moves to the rest screen before the next exercise and removes this activity from the
        // back stack.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        MainActivity2.this.startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity2.this.finish();
    }

    /**
     * Loads the bottom banner ad with DEVICE_ID registered as a test device; the listener
     * callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(MainActivity2.DEVICE_ID).build();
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

    /**
     * The banner is forwarded the activity lifecycle; the null check covers calls before onCreate
     * has assigned it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the banner here does not pause the workout countdown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The last timer is cancelled so its callbacks do not touch views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its buttons can set the activity's mCanceled flag; all of its work happens in
     * the constructor, which builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back acts like continue: the exercise
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marking the run cancelled stops the timer on its next tick and blocks
                    // onCountdownFinish.
                    mCanceled = true;

                    dialog.dismiss();
                    // finishAffinity clears this task's activities, then the training overview
                    // screen is started fresh.
                    MainActivity2.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
