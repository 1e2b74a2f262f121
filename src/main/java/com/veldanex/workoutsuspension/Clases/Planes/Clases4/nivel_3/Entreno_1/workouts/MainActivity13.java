/*
 * Runs one timed exercise screen: it shows the exercise's name, picture and animated gif, counts
 * down 45 seconds on a text view and progress bar, then moves on to the pause screen before the
 * next exercise. Pausing works through shared flags: buttons set isPaused, and the running timer
 * cancels itself on its next tick after saving the remaining milliseconds in timeRemaining. The
 * continue button then starts a new timer from that value. isCanceled marks that the screen is
 * being left, so late ticks or a late finish do nothing. A bottom banner and an interstitial ad
 * load alongside, and the interstitial is shown when the user quits the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Counts down with the timer; onTick sets it from the remaining time, for example 100 at the
     * full 45000 ms and 50 at 22500 ms.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a timer that sees it true on a tick
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is being left, through the arrows or the quit dialog, so that a
     * pending tick or onFinish cannot start another transition.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button uses it as
     * the length of the resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it is used both for the starting milliseconds and as the divisor
     * that scales remaining time to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Wires every control before the views the timer needs exist; that is fine because clicks and
     * ticks arrive only after onCreate returns on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //-----Dialog
        ImageView bInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opens the exercise info dialog and pauses; the dialog does not resume, so the user
        // continues with the continue button.
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(MainActivity13.this);
            }
        });


        // Fixed content for this step, along with the name of the following exercise, which is
        // spoken on leaving to the next pause screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif ="z49.gif";
        ejercicioVideo ="P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        // Local copies that the info-row listener below captures for the detail screen's extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        ImageView myImageView =(ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_04);
        TextView myTextView =(TextView) findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        // Reads the whole gif asset into memory and hands the bytes to the view. An IOException
        // leaves the view without frames, and the rest of the screen is set up normally.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        ImageView myImageViewl =(ImageView) findViewById(R.id.ejer13);
        myImageViewl.setImageResource(R.drawable.ic_tool_8);

        LinearLayout li = findViewById(R.id.info);

        // Opens the detail screen with this exercise's title, description, gif name and video id.
        // The flag pauses the timer while the user is away.
        li.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity13.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, so the first timer below runs for 45000 ms.
        this.duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btn = (ImageView) findViewById(R.id.continuar);

        // Resumes a paused exercise by building a new timer of timeRemaining milliseconds with the
        // same tick logic as the first one.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click while the timer is running, which prevents two timers from
                // counting at once.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining; // retrieve the remaining time
                // Cancels the old timer in case its next tick has not yet run, so it cannot run
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is scaled against the full duration and not against the
                            // shorter resumed length, so the bar carries on from where it stopped;
                            // with 22500 ms left it shows 22500 / 450 = 50.
                            int progressDelta = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                            progressBar.setProgress(progressDelta);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or abandoned just as it ran out must not trigger
                        // the move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech defaults to on when the "voz" preference was never set; the same default
                // applies to every spoken cue here.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }


            }
        });



        ImageView btn1 = (ImageView) findViewById(R.id.pausa);

        // Only sets the flag; the timer itself stops on its next tick, at most 100 ms later, and
        // keeps the last remaining time.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);

                }
                isPaused = true;

            }
        });




        ImageView btn2 = (ImageView) findViewById(R.id.left);
        // Goes back to the previous pause screen. Both flags are set first so the still-running
        // timer cancels and cannot also finish the exercise.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak1 = ejercicioName;
                    ttsManager.initQueue(toSpeak + toSpeak1);
                }
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                // A zero animation pair makes the switch between the exercise and the pause
                // screens instant.
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });


        ImageView btn3 = (ImageView) findViewById(R.id.right);
        // Skips ahead to the next pause screen, Pause_14, which is the same target the countdown
        // reaches when it ends.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak1 = ejercicioNext;
                    ttsManager.initQueue(toSpeak + toSpeak1);
                }
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });



        //-----Dialog
        ImageView bCerrar = findViewById(R.id.buttonClose);
        // Opens the quit confirmation and pauses; choosing to keep training leaves the exercise
        // paused until continue is pressed.
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        // Pauses and opens a share chooser with a plain-text store link.
        bShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, so the shrinking progress value drains from the other
        // end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 * 1000 = 45000 ms, counted in 100 ms ticks.
        long millisForReal = duration * 1000;


        // Initialize a new CountDownTimer instance
        countDownTimer = new CountDownTimer(millisForReal, 100) {
            // The text shows whole seconds by integer division, so 44999 ms reads as 44.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressDelta = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressDelta);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // On a normal finish (not paused, not canceled), it plays the end cues and moves on to
            // the next pause screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();



        //----------Banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Reloads after each close so that a fresh interstitial is ready the next time one is
        // shown.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed() {
                // Load the next advertisement
                requestNewInterstitial();

            } });
        // Call the requestNewInterstitial() method
        requestNewInterstitial();

    }

    /**
     * The gif animation follows visibility: it restarts when the screen is visible again and stops
     * in onStop.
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
     * Back does not leave directly; it pauses and asks through the same quit dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog in its constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }});

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's stack of activities before starting the routine overview,
                    // so going back cannot return to the exercise.
                    MainActivity13.this.finishAffinity();
                    Intent intent = new Intent(MainActivity13.this.getApplicationContext(),
                            Clase4Nivel3Entreno1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Marks the screen as abandoned so the paused timer cannot trigger
                    // onCountdownFinish afterward.
                    isCanceled = true;
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Ends the exercise: it empties the bar, plays the whistle if "pito" allows it (on by
     * default), announces the next exercise, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {
        // Countdown is finished
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            String toSpeak1 = ejercicioNext;
            ttsManager.initQueue(toSpeak + toSpeak1);
        }
        Intent i = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(i);
        MainActivity13.this.overridePendingTransition(0, 0);
        MainActivity13.this.finish();

    }



    /**
     * Loads the bottom banner once; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Banner resume, pause and destroy follow the activity lifecycle; the null checks cover calls
     * made before the banner was looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null )
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null ) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks so that none update views or start a transition after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null ) mBottomBanner.destroy();
    }

    /**
     * Builds a request with DEVICE_ID registered through the builder and loads the interstitial.
     * It is called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

}
