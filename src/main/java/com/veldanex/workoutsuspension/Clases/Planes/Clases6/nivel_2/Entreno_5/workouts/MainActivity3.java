/*
 * Runs one timed exercise of a workout: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a text view and a progress bar, then announces the next
 * exercise and opens a pause screen. The flags isPaused and isCanceled are shared by every button
 * and by each countdown's callbacks. Pausing only sets a flag, so the running timer cancels itself
 * on its next tick, leaving the last remaining time in timeRemaining. The continue button then
 * starts a fresh timer from that value. Banner and interstitial ads are loaded alongside and
 * follow the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, detail, share, close and back actions; a running timer stops at its next
     * tick once this is true.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen for good, so no later tick or finish callback updates the views
     * or opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds; also the scale for progress, since millis / (duration * 10)
     * gives 100 at the full time.
     */
    private int duration;

    String ejercicioGif, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioNext;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    //Ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the exercise; it stays paused until the continue
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases6Nivel2Entreno5(MainActivity3.this);
            }
        });




        // The title and description are spoken or shown, and ejercicioNext is the name announced
        // when moving forward to the next exercise.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF bytes are read whole from assets; if the read fails, the GIF view is left empty
        // and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo1 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        ImageView imageView = (ImageView)findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the detail screen pauses the countdown, so time does not run out
                // while the user reads.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // get values from preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // exercise duration in seconds
        duration = Integer.parseInt("40");

        //Ads
        // Find the bottom ad view early in onCreate() and pause/destroy it
        // with the corresponding activity events later.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        setUpBottomBanner();

        ImageView weiter = (ImageView) this.findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause; otherwise a second timer would be started alongside the
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long remaining = timeRemaining;
                // The old timer is cancelled explicitly as well, in case it has not yet reached a
                // tick that notices the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved time; e.g. with 20000 ms left the text shows
                // 20 and the bar shows 20000 / 400 = 50.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pvalue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pvalue);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on unless turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausaButton = (ImageView) this.findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here; its next tick sees isPaused and cancels
                // it, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops and its finish callback cannot
                // also open a pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent launchnextActivity;
                // Going back leads to Pause_3 and announces the current exercise name, while going
                // forward leads to Pause_4 and announces the next one.
                launchnextActivity = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(launchnextActivity);
                // Passing 0, 0 removes the transition animation, and finish() keeps this screen
                // out of the back stack.
                MainActivity3.this.overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent launchnextActivity;
                launchnextActivity = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(launchnextActivity);
                MainActivity3.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonclose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only pauses and asks for confirmation; the dialog decides whether the
                // routine is left.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused =true;
                }
        });

        ImageView buttonshare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // get ui elements
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the falling progress value shrinks it from
        // the opposite end.
        progressBar.setRotation(180);

        // The views and the speech manager are assigned here, before any click can use them, since
        // clicks only arrive once onCreate has returned.
        textView = (TextView) findViewById(R.id.timer);

        // setup text to speech
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // 40 seconds gives 40000 ms; the first ticks show 39 because 39900 / 1000 truncates, and
        // the bar starts near 99.
        final long end=duration*1000;
        countDownTimer = new CountDownTimer(end, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division keeps the value in steps from 100 down to 0, one step per
                    // 400 ms at this duration.
                    int pvalue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pvalue);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that was paused or cancelled never moves the workout on; only an
                // uninterrupted run reaches the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Start loading the ad in the background.

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the countdown's pause state is
        // not changed here.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it pauses and asks for confirmation through the
        // same dialog as the close button.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Confirmation dialog for leaving the routine; it builds, wires and shows itself from its
     * constructor, so creating one is enough.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // exercise paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            final Button buttonStart = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing without exiting leaves isPaused true, so the user must press
                    // continue to resume the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity() closes this activity and those below it in the task before
                    // the workout's overview screen is opened fresh.
                    MainActivity3.this.finishAffinity();
                    MainActivity3.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                    mInterstitialAd.show();
                    // Marks the timer as cancelled so no pending tick or finish callback acts
                    // after leaving.
                    isCanceled=true;
                }
            });

            buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

    /**
     * Called only from a timer's onFinish while neither flag is set; it clears the bar, whistles
     * if "pito" is on (default true) and announces the next exercise if "voz" is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        Intent launchnextActivity;
        // A normal finish always goes forward to Pause_4, the same target as the right arrow.
        launchnextActivity = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(launchnextActivity);
        MainActivity3.this.overridePendingTransition(0,0);
        // Finishing here stops this screen from being returned to with a spent timer.
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate; the listener callbacks are empty, so loading has
     * no further effects on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The null checks guard lifecycle calls made before the banner view was found.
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

    /**
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request marked for DEVICE_ID and loads the interstitial; it is called once at start
     * and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
