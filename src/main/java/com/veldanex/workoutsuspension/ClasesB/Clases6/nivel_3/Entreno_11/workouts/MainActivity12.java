/*
 * Runs one timed exercise screen of a suspension-training circuit. It shows the exercise title and
 * a looping GIF, counts down 40 seconds on a text label and a progress bar, and then opens the
 * next rest screen. The pause, info, share and close actions do not cancel the timer themselves:
 * they set isPaused or isCanceled, and the running timer checks those flags on its next tick and
 * cancels itself, leaving the last remaining time in timeRemaining. The resume button builds a
 * fresh timer from that stored value. Voice prompts and the whistle depend on the "voz" and "pito"
 * shared preferences, and moving to either rest screen finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
/**
 * Created and initialised near the end of onCreate; the click handlers that speak through it run
 * only after onCreate has returned, so it is set by then.
 */
private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; 40 gives a 40000 ms countdown and a progress divisor of 40 * 10
     * = 400.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder so this device is registered as a test device for the
     * banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Stop signal read by every tick and finish callback. It is set by each action that interrupts
     * the exercise and cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, either to a rest screen or through the exit dialog's quit
     * button, so a pending timer finish does not navigate as well. The resume button clears it
     * again.
     */
    private boolean isCanceled = false;


    /**
     * Milliseconds left, copied on each tick so resume can restart from where the countdown
     * stopped. For example, pausing after a tick that reported 23400 resumes with a new 23400 ms
     * timer.
     */
    private long timeRemaining = 0;
String ejercicioName;
String ejercicioNext;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Builds the screen and starts the first countdown immediately. The timer is created last,
     * after textView and progressBar are looked up, because its ticks write to both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog. Stopping the GIF and setting isPaused makes the countdown cancel
        // itself on its next tick, and it stays stopped until resume is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(MainActivity12.this);
            }
        });

        ///////////////////ejerPrincipal///////////////////////
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc =  getResources().getString(R.string.trx_02);
        // Asset file name; it is opened from the app assets below and read fully into the GIF
        // view.
        ejercicioGif  =  "trx_02.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo =  "S8EtXsz4uhk";
        ejercicioNext  =  getResources().getString(R.string.trx_24);

        // Local copies captured by the info listener below and sent as the detail screen's extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);


///////// GifView

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is caught here, the GIF view shows
        // nothing, and the rest of the screen is set up normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the extras "titulo", "desc", "gif" and "video". The
        // exercise is paused first and this activity stays underneath, so after returning the
        // countdown continues only when resume is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent descripcion = new Intent(MainActivity12.this, DetailActivityClases.class);
                descripcion.putExtra("titulo", titu);
                descripcion.putExtra("desc", des);
                descripcion.putExtra("gif", g);
                descripcion.putExtra("video", v);
                startActivity(descripcion);

            }
        });

        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, giving 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //////////////////////////////////////////////////////////////
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Acts only while paused, so a tap while the timer is running cannot start a second timer.
        // It cancels any old timer, starts a new one from the saved timeRemaining with the same
        // tick and finish logic as the first timer, and speaks a resume prompt if voice is
        // enabled.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        // The stop request takes effect here rather than in the buttons, so
                        // timeRemaining keeps the value from the last tick that was shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Scales milliseconds left to a 0 to 100 value over the full 40 s:
                            // 40000 / 400 = 100, and 20000 / 400 = 50.
                            int newProgressValue = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(newProgressValue);
                            MainActivity12.this.timeRemaining = timeRemaining;

                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skipped when either flag is set, so a timer that runs out while paused
                        // or after the screen is left never opens the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String talk =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(talk);
                }
            }
        });


        //////////////////////////////////////////////////////////////
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);

        // Only stops the GIF, speaks and sets the flag; the timer notices on its next tick. A
        // second tap just repeats the spoken prompt.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talk);
                }
                isPaused = true;

            }
        });

        //////////////////////////////////////////////////////////////


        final ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous rest screen, Pause_12. Both flags are set so the running timer
        // cancels and its finish callback does nothing. The activity then finishes with no
        // transition animation, so it is not left on the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(talk);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////////////////////////////////////////////////////

        final ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to Pause_13, the same screen the countdown reaches on its own; the voice
        // prompt names the upcoming exercise.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(talk);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////////////////////////////////////////////////////
        ImageView closeWorkoutButton = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Closing or continuing in that dialog only
        // dismisses it, so the countdown stays stopped until resume is tapped.
        closeWorkoutButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
             new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a store link as plain text through the system share chooser.
        shareButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        //Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Tts
        ttsManager = new TTSManager();
        // Initialised before the countdown starts, because onCountdownFinish and the click
        // handlers call initQueue on it.
        ttsManager.init(MainActivity12.this);

        // Countdown
        long startTime = duration * 1000;

        // First countdown of duration * 1000 = 40000 ms, with 100 as the tick interval. It starts
        // at once, so the exercise runs as soon as the screen opens, and its callbacks match the
        // resume timer's.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (isPaused|| isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates, so the label shows 39 for 39999 ms and 0 during
                    // the final second.
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int newProgressValue = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(newProgressValue);
                    MainActivity12.this.timeRemaining = timeRemaining;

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
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused is; the
        // countdown is left as it is.
        super.onStart();
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * Back shows the exit dialog instead of leaving, and pauses the exercise.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's finish callback when neither flag is set. It resets the bar,
     * plays the whistle and speaks the next exercise if those are enabled, then replaces this
     * screen with Pause_13 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String talk = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(talk);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * Loads the bottom banner once, from onCreate, with the test-device request built here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    /**
     * Exit confirmation built and shown entirely in its constructor; the instance is not kept.
     * Because the dialog is cancelable, back also dismisses it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Transparent window background, so only the custom layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; isPaused stays true.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Quit sets isCanceled so the timer callbacks stop. finishAffinity closes this
            // activity together with the activities below it in its task, and
            // Clase6Nivel3Entreno11 is then started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner view so it resumes together with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still counting, so no tick or finish callback runs
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
