/*
 * Runs the timed screen for one suspension exercise with a fixed 20-second countdown. onCreate
 * loads the exercise texts and the GIF from assets, wires the toolbar buttons, starts a
 * CountDownTimer that ticks every 100 ms, and loads a banner and an interstitial ad. The click
 * listeners and the timer callbacks share isPaused, isCanceled and timeRemaining. A pause only
 * raises a flag, so the next tick cancels the timer, and continue builds a new timer from the last
 * remembered remaining time. When the countdown ends undisturbed, onCountdownFinish shows the end
 * text and plays the whistle and voice cues, and the user stays on this screen. The left button
 * goes back to Pause_15, the right button is hidden, and the close dialog leads to
 * Clase6Nivel1Entreno13 after showing the interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise title, description, asset GIF file name and video id; set once in onCreate and
     * forwarded to DetailActivityClases as the titulo, desc, gif and video extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Raised by every button that interrupts or leaves the exercise; the timer callbacks read it
     * and cancel on their next tick, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Raised when leaving the screen, by the left button or the exit choice of the close dialog,
     * so that neither a late tick nor onFinish can run onCountdownFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the value continue restarts
     * from; it is 0 before the first tick and after the countdown ends, which is why continue
     * ignores clicks then.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise; the timer stops itself on its next tick
                // because isPaused is now true, and only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno13(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory and handed to the view as a byte
            // array.
            byte[] gifData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the GIF view simply stays empty
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise length in seconds; the first timer's length and the progress formula both
        // derive from it.
        duration = Integer.parseInt("20");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageViewContinue = findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown with time left can resume: pressing continue while the
                // timer runs, or after the end when timeRemaining is 0, does nothing, so at most
                // one timer counts down.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The previous timer is canceled before the field is replaced, so the old instance
                // cannot keep ticking alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the remembered remaining time; for example, 12,400 ms left at the
                // pause gives a new 12,400 ms countdown with the same 100 ms ticks.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration still left: the divisor is duration
                            // * 10 = 200, so 20,000 ms gives 100, 12,400 ms gives 62 and 150 ms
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
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The voz preference defaults to true, so voice cues play unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pause only raises the flag; the running timer sees it on its next tick and
                // cancels itself, keeping timeRemaining at the last unpaused value.
                isPaused = true;
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer before this screen finishes, so no finish cues
                // fire after moving to Pause_15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                Intent intent3 = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent3);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        // No exercise follows this one, so the forward button is removed from the layout.
        imageViewRight.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog also shows it; the countdown stays paused whichever
                // dialog button the user picks.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty toward the opposite side as progress falls
        // to 0.
        progressBar.setRotation(180);
        textView = ((TextView) findViewById(R.id.timer));

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20,000 ms for the first countdown.
        long millisInFuture = duration * 1000;

        // Initial timer. Each 100 ms tick refreshes the seconds label and the progress bar until
        // the timer is paused, canceled or finished; the label uses integer division, so 19,950 ms
        // shows 19.
        timer = new CountDownTimer(millisInFuture, 100) {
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
                // A timer that reaches its end after a pause or a cancel must not trigger the
                // finish cues.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so the next show has a freshly
        // loaded ad.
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
        // The GIF restarts every time the screen becomes visible, independently of isPaused; the
        // countdown still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the close dialog and pauses the exercise
        // meanwhile.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless, cancelable dialog on a transparent window; each of its three
     * buttons dismisses it, and only the exit button also leaves the exercise.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageViewQuit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the workout's class screen and shows the interstitial over it, then
                    // marks the countdown canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));

                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();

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
     * Reached only from onFinish of a timer that was neither paused nor canceled. It resets
     * progress and timeRemaining to 0, so continue cannot restart the countdown, then shows the
     * end text and leaves the user on this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle (pito) and voice (voz) cues are separate preferences, both on by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here stops further ticks from updating the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
