/*
 * Runs one timed exercise of a workout routine: it shows the exercise title and animated GIF,
 * counts down 50 seconds on a text view and a progress bar, then moves to a pause screen. The
 * buttons and the countdown timer share two flags, isPaused and isCanceled. Buttons only set the
 * flags or replace the timer, and each timer tick checks the flags and cancels itself when either
 * is set. timeRemaining, written by unpaused ticks, lets the continue button start a new timer
 * where the old one stopped. Spoken cues depend on the "voz" preference and the whistle on "pito",
 * both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress percentage computed in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * A tick that sees this true cancels the timer, and onFinish ignores completion while it is
     * set; the continue button is the only place that clears it.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise; like isPaused it makes the next tick cancel the timer and
     * onFinish return without navigating.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Milliseconds left at the last tick that ran with neither flag set; the continue button uses
     * it as the new timer's length.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        Resources res = this.getResources();

        // The name and description come from string resources, the GIF is an asset file name, and
        // the next exercise's name is what gets announced when moving forward.
        ejercicioName = res.getString(R.string.z77);
        ejercicioDesc = res.getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        ejercicioNext = res.getString(R.string.z78);




        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened
            // the exception is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen stops the animation and marks the countdown paused, so
                // the timer cancels on its next tick and restarts only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String seconds = "50";

        // Set up timer
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases18NoEquip(MainActivity2.this);
            }
        });



        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* ...... BOTONES ....... */

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless a pause is in effect, so pressing it while the countdown runs
                // does not start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time recorded by an unpaused tick. A fresh timer
                // is needed because the old one has been cancelled.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so only one timer ever drives the display.
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the callbacks repeat those of the first timer created at the
                // end of onCreate.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            // Integer division shows whole seconds, e.g. 49999 ms shows 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is 500 for 50 seconds, so 50000 ms gives 100 and 25000
                            // ms gives 50: the bar value falls from 100 to 0 as time runs out.
                            int percent = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit must not navigate to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        MainActivity2.this.onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String sn_pause = res.getString(R.string.sn_weiter);
                    // The speech helper is created near the end of onCreate, before any click can
                    // arrive.
                    ttsManager.initQueue(sn_pause);
                }

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String sn_pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // Only the flag is set here; the running timer notices it on its next tick,
                // cancels itself and leaves timeRemaining at the last unpaused value.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags keeps the timer from ticking or finishing into
                // onCountdownFinish while this screen is being replaced.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String pausa = res.getString(R.string.pausa);
                    String next_exercise = ejercicioName;
                    // Announces the pause text joined to this exercise's own name, whereas the
                    // right button and the finished countdown use the next exercise's name.
                    ttsManager.initQueue(pausa + next_exercise);
                }

                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Zero arguments remove the transition animation, and finish drops this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String pausa = res.getString(R.string.pausa);
                    // Same announcement and destination as when the countdown runs out, minus the
                    // whistle.
                    String next_exercise = ejercicioNext;
                    ttsManager.initQueue(pausa + next_exercise);
                }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; its close and continue buttons
                // only dismiss it and leave isPaused set, so the countdown resumes only through
                // the continue button.
                new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Funcion compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text through the system chooser; like the other actions that leave
                // the screen, it pauses the countdown first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        // These views are looked up before the timer starts because every tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the falling progress value empties it
        // from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Integer arithmetic: 50 * 1000 = 50000 ms, widened to long for the timer.
        long millisInFuture = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                MainActivity2.this.onCountdownFinish();
            }
        }.start();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example on
        // returning from the detail screen; onStop halts it.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog instead of leaving, and pauses the
        // countdown meanwhile.
        new MainActivity2.DialogCerrarRutina(MainActivity2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Reached only from an onFinish that ran with neither flag set. Zeroes the bar, whistles if
     * "pito" is on, announces the next exercise if "voz" is on, then replaces this screen with
     * Pause_3 just as the right button does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            Resources res = getResources();
            String pausa = res.getString(R.string.pausa);
            String next_exercise = ejercicioNext;
            ttsManager.initQueue(pausa + next_exercise);
        }

        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds, wires and shows the exit confirmation dialog in its constructor, so callers only
     * create it. As an inner class it sets the activity's isCanceled flag and finishes the
     * activity when the user chooses to leave.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next timer tick sees this flag and cancels the timer. This handler then
                    // dismisses the dialog and finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the exercise returns to the routine screen Clase18Activity.
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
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






    private void setUpBottomBanner() {

        AdRequest adRequest;
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner is paused and resumed with the activity so it does not keep working while the
        // screen is hidden.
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
        // Cancelling here stops a still-running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
