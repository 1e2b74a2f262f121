/*
 * Runs one timed exercise step of a workout: it shows the exercise gif and title, counts 20
 * seconds down in a text view and a progress bar, and then opens the next pause screen. The button
 * listeners and the timer callbacks coordinate through the shared fields isPaused, isCanceled,
 * timeRemaining and timer. Pausing only raises a flag, and the running timer stops itself on its
 * next tick; resuming starts a new timer from the last recorded remaining time. The back arrow,
 * the forward arrow, the close dialog and the end of the countdown each leave this screen, with
 * spoken cues and a whistle when the "voz" and "pito" preferences allow them.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;

    private int duration;
    /**
     * When set, the next timer tick cancels the countdown and onFinish skips navigation; the
     * continuar button only acts while this is true.
     */
    private boolean isPaused = false;
    /**
     * Always the timer currently counting, so continuar can cancel it before replacing it and
     * onDestroy can cancel it on teardown.
     */
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so any tick or onFinish still pending does nothing.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView informacion =  findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno10(MainActivity3.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView img_titulo_entreno = findViewById(R.id.image);
        img_titulo_entreno.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the gif from assets into memory and hands the bytes to the view; if the asset
        // can't be read, the exception is swallowed and the view stays without an animation.
        try {
            // Get gif from assets folder
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            // View the gif in layout

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Copies the exercise details into final locals that the info listener captures and
        // forwards as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        String savedTabataLength = "20";

        // The step length in seconds is fixed at 20 here; it drives both the initial timer length
        // and the progress scaling in onTick.
        duration = Integer.parseInt(savedTabataLength);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming only makes sense after a pause; without this guard a second timer could
                // start over one that is still running.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so two timers never tick at once and overwrite
                // timeRemaining.
                if (timer != null) {
                    timer.cancel();
                }
                // Resume the timer with the remaining time
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update your UI here with the millisUntilFinished
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a bar value: with duration 20 the divisor is
                            // 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or a navigation must not open
                        // Pause_4 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Spoken cues are on unless the "voz" preference has been set to false.
                Boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String toSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSay);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only stops the gif and raises the flag; the timer halts itself on its next tick,
                // and timeRemaining keeps the value from the last tick before the pause.
                gifImageView.stopAnimation();
                Boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String toSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSay);
                }
                isPaused = true;

            }
        });


        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer neither updates the
                // views nor fires onCountdownFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){

                    String toSay = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    // The announcement is the "pausa" string followed directly by the current
                    // exercise name, with no separator added.
                    String todo =toSay + ej;

                    ttsManager.initQueue(todo);

                }

                // Going back leads to Pause_3, while going forward and the end of the countdown
                // both lead to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant;
                // finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){

                    String toSay = getResources().getString(R.string.pausa);
                    // Forward announces the next exercise, the same text that the natural end of
                    // the countdown speaks.
                    String ej = ejercicioNext;
                    String todo =toSay + ej;

                    ttsManager.initQueue(todo);

                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView dialogCerrar = findViewById(R.id.buttonClose);
        dialogCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the exit confirmation and pauses; dismissing the dialog does not resume,
                // so the user must tap continuar.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses before opening the share chooser so the countdown doesn't run out while
                // another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Initialize the progress bar and text view for countdown
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as the progress value falls it empties toward the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // Created at the end of onCreate; the listeners above only use it when tapped, which
        // happens after this line has run.
        ttsManager.init(this);

        // Start the initial countdown timer

        long initialTimerDuration = duration * 1000; // Initial timer duration in milliseconds
        // Ticks every 100 ms; the text shows whole seconds by integer division, so 19999 ms shows
        // 19.
        CountDownTimer initialTimer = new CountDownTimer(initialTimerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update your UI here with the millisUntilFinished
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        initialTimer.start();
        // Stored in the shared field so that continuar and onDestroy can cancel this first timer.
        timer = initialTimer;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible again; onStop stops it to match.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it opens the same exit dialog as
        // the close button and pauses the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the countdown ends. It resets the bar, plays the whistle and announces the
     * next exercise if those settings are on, then goes to Pause_4.
     */
    private void onCountdownFinish() {

        // Empties the bar, since the last tick can leave a small nonzero value before the timer
        // ends.
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito",true);
        if (pito) {
            // The whistle plays unless the "pito" preference has been set to false.
            SoundPool.playWhistle(getApplicationContext());
        }

        Boolean voz = sharedPref.getBoolean("voz",true);
        if(voz){

            String toSay = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            String todo =toSay + ej;

            ttsManager.initQueue(todo);

        }

        // The natural end of the step goes to the same pause screen as the forward arrow.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // Builds the banner request with the listed device registered as a test device, then loads
        // it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });

    }

    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps it from updating views or starting Pause_4 after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirmation dialog as soon as it is constructed; callers only create
     * it and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own shape without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step as canceled so a timer still pending cannot navigate after
                    // exit.
                    isCanceled = true;
                    dialog.dismiss ();
                    // Closes this activity and those below it in the same task, then opens the
                    // workout's overview screen in their place.
                    finishAffinity ();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class);
                    MainActivity3.this.startActivity(intent);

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
