/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated gif read from
 * assets, counts down 40 seconds with a text readout and a progress bar, and speaks the pause,
 * resume and end prompts when the "voz" preference allows. The countdown is steered by the shared
 * isPaused and isCanceled flags together with timeRemaining. Pause, info, share and close set
 * isPaused, the running timer cancels itself on its next tick, and continue builds a new timer
 * from the saved remainder. The left button moves on to Pause_15, and confirming exit in the
 * dialog returns to Clase6Nivel2Entreno7 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Added as the test device to both ad requests built in this class, the interstitial and the
     * bottom banner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Only ejer11 to ejer15 are assigned to these fields, in onCreate, and all five are hidden
     * there.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * The four exercise strings are set once in onCreate and handed, through final copies, to the
     * info click handler, which forwards them to DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Set to true by every action that interrupts the exercise and read by each tick and by
     * onFinish. Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left button, dialog exit) so that a timer still running
     * stops. The continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick. It is 0 before the first tick and again
     * after onCountdownFinish, and the continue button checks for that 0.
     */
    private long timeRemaining = 0;
    /**
     * Length of the exercise in seconds. It also scales the progress value: duration * 10 is the
     * divisor in onTick.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        // Asset file name that is read into the GifImageView below and passed as the "gif" extra
        // to the detail screen.
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        // Of the ejer images, ejer11 through ejer15 are hidden here and ejer10 gets the ic_tool_8
        // drawable further down.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {


            // The whole asset is read into memory because GifImageView takes raw bytes. If opening
            // or reading throws, the exception is swallowed, no animation is set and the countdown
            // still starts.
            byte[] bytes  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {

        }


        // Final copies are required so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String  g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent t = new Intent(MainActivity15.this, DetailActivityClases.class);
                t.putExtra("titulo", titu);
                t.putExtra("desc", des);
                t.putExtra("gif", g );
                t.putExtra("video", v );
                startActivity(t);
            }

        });


        ImageView image10 = findViewById(R.id.ejer10);
        image10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonplay = (ImageView)findViewById(R.id.continuar);
        buttonplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before its reference is replaced, so only the
                // new timer is kept in countDownTimer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This resumes from the last remaining time recorded by whichever timer last
                // ticked. Continue does nothing unless the countdown is paused and has time left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0. Despite its name, the value falls from
                            // 100 to 0 over the whole exercise, not in seconds.
                            int secondsLeft = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsLeft);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is spoken unless "voz" has been stored as false, because the
                // default is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            // Only the flag changes here. The running timer cancels itself on its next tick, and
            // timeRemaining keeps the last recorded value for continue.
            isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView)findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer neither ticks nor reaches onCountdownFinish once
                // this activity has finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa= getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Spoken as the pausa string followed directly by the exercise name.
                    ttsManager.initQueue(pausa + name );
                }

                Intent t = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(t);
                // A transition of 0, 0 switches to Pause_15 without an animation, and finish
                // removes this screen.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonriht = (ImageView)findViewById(R.id.right);
        // This exercise screen offers no forward button, so the right arrow is hidden.
        buttonriht.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only asks for confirmation. Setting isPaused stops the countdown
                // whatever the user chooses.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored as the progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTSManager is created after the click listeners are attached. This works because those
        // handlers can only run after onCreate returns, by which time ttsManager is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created, so the exercise begins
        // without pressing play. The flags checked in onTick are how the pause and exit buttons
        // stop it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Same progress arithmetic as the continue timer: millisUntilFinished / 400
                    // with a 40-second duration.
                    int secondsLeft = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsLeft);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Without this guard, a timer that reached its end while paused or cancelled would
                // still sound the whistle and announce the end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();


        // Loading a new ad each time one is closed gives a later show call a fresh ad.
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
        // The gif restarts here even when isPaused is still true, for example when returning from
        // the detail screen. The animation then plays while the countdown waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Confirmation dialog for leaving the routine. It is built and shown entirely in its
     * constructor, so callers just create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the
            // cuadro_dialogo_cerrar_rutina layout is visible.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plan screen is started first, the interstitial is shown on top of it,
                    // and then isCanceled is set and this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog. The countdown stays paused until the continue
            // button on the screen is pressed.
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always opens the confirmation dialog
        // instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only from onFinish when neither flag is set. Resetting timeRemaining to 0 makes the
     * continue button do nothing afterwards.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Play whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Builds a request with DEVICE_ID as the test device and loads it into the shared
     * interstitial. It is called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The banner is loaded before its listener is attached, and the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity lifecycle, guarded against a
        // banner that was never assigned.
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
        // Cancelling here keeps ticks from updating the text view and progress bar after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
