/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF, counts down 25 seconds with a text readout and a progress bar, and then moves on to a pause
 * screen. Two boolean flags, isPaused and isCanceled, are shared by every button handler and by
 * the running CountDownTimer. The handlers only flip these flags, and the timer stops itself on
 * its next tick. Resuming builds a fresh timer from timeRemaining, the last value the old timer
 * accepted. Voice prompts through TTSManager and the whistle follow the "voz" and "pito"
 * preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds. The countdown runs duration * 1000 ms, and the progress
     * formula divides by duration * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts or leaves the exercise. The timer checks it on each
     * tick and again in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for good, through the skip buttons or the quit dialog,
     * so a timer that still fires cannot reach onCountdownFinish.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last accepted tick. The continue button restarts from this value,
     * so the count picks up where it stopped, to within one 100 ms tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses the exercise, and nothing here resumes it, so the
                // user must press the continue button afterward.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(MainActivity6.this);
            }
        });

        // Exercise data for this step. ejercicioNext is the name announced when moving forward to
        // the following screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z78);

        /*Gif*/
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_07);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully from the assets folder into memory before GifImageView plays
            // it. A read failure is ignored, and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){

        }


        // Final local copies let the anonymous click listener below capture the values as they
        // stand at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video.
                Intent detailsIntent = new Intent(MainActivity6.this,DetailActivityClases.class);
                detailsIntent.putExtra("titulo",title);
                detailsIntent.putExtra("desc",desc);
                detailsIntent.putExtra("gif",gif);
                detailsIntent.putExtra("video",video);
                startActivity(detailsIntent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 25, so the exercise lasts 25 seconds.
        duration = Integer.parseInt("25");


        //comentar para desactivar publicidad--------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the count is running, so a press mid-count does not restart the
                // timer or replay the voice prompt.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                // Cancels the previous timer before replacing it, in case it has not yet stopped
                // itself on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds, truncated: 24950 ms displays as 24.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Maps the remaining time onto a 0 to 100 scale. With duration 25 the
                            // divisor is 250, so 25000 ms gives 100, 12500 ms gives 50, and
                            // anything under 250 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself from inside onTick rather
                            // than being cancelled from outside. Flipping isPaused is enough to
                            // stop whichever timer is running.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after being paused or canceled must not advance to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if(sharedPref.getBoolean("voz", true)) {

                    String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pausing does not cancel the timer here. Setting isPaused makes the timer cancel
                // itself on its next tick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {

                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer neither updates views
                // nor fires onCountdownFinish after finish().
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String text =getResources().getString(R.string.pausa);
                    String next =ejercicioName;
                    ttsManager.initQueue(text+next);
                }

                // Going back opens Pause_6 and announces this exercise's name, while going forward
                // opens Pause_7 and announces ejercicioNext.
                Intent myIntent = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(myIntent);
                // overridePendingTransition(0, 0) removes the activity transition animation, and
                // finish() drops this step from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String text =getResources().getString(R.string.pausa);
                    String next =ejercicioNext;
                    ttsManager.initQueue(text+next);
                }

                // This is the same target as onCountdownFinish, so skipping forward and finishing
                // the count lead to the same next screen.
                Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quit dialog only pauses the exercise. If the dialog is dismissed, the user
                // resumes with the continue button.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //Share app
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it empties from the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click handlers are set. Those handlers only use ttsManager when
        // clicked, and by then this line has run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 gives 25000 ms, ticking every 100 ms. This first timer uses the same tick and
        // finish logic as the one built on resume.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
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
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same quit dialog as the close button and
        // pauses the count.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog as part of construction. Callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button stop = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps this timer from reaching onCountdownFinish. finishAffinity
                    // closes this activity and those below it in the task with the same affinity,
                    // and then the level screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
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

    /**
     * Package-private fields filled in onCreate. They are read by the listeners, the voice prompts
     * and onCountdownFinish.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    private void onCountdownFinish() {

            // Called only from onFinish of a timer that was neither paused nor canceled.
            progressBar.setProgress(0);
        // The whistle and the voice cue each follow their own preference, and each defaults to on
        // when its key is absent.
        if(sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {

            String text =getResources().getString(R.string.pausa);
            String next =ejercicioNext;
            ttsManager.initQueue(text+next);
        }

        Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
        MainActivity6.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
        }

    /**
     * Registered with the ad request below, so this device receives test ads instead of live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // test device

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and its callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is resumed and paused along with the activity. The null checks cover a layout
        // without the banner view.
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
        // Cancelling here stops a still-running timer from ticking against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
