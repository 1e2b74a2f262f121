/*
 * Runs one timed exercise step of a workout sequence. It plays an exercise GIF from the app
 * assets, counts 30 seconds down on a label and a progress bar, then opens Pause_15. Every handler
 * shares two flags. isPaused is set by pause, info, detail, share, close and back. isCanceled is
 * set by the arrows and the exit dialog's leave button. Timer ticks update the views only while
 * neither is set, and only then does the finish navigate. Resume clears both flags and starts a
 * new timer from timeRemaining. Spoken cues and a whistle follow the voz and pito preferences,
 * next to banner and interstitial ads.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds, fixed at 30 in onCreate. The ticks divide by duration * 10, so
     * the progress value goes from 100 down to 0.
     */
    private int duration;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * While true, the next tick cancels its timer and onFinish returns without navigating. Only
     * the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so that a pending tick or finish of a running timer
     * cannot update views or navigate a second time. Resume clears it.
     */
    private boolean isCanceled = false;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioDesc, ejercicioVideo;
    /**
     * Milliseconds left at the last unpaused tick, which resume uses as the length of its new
     * timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The click handlers below use progressBar, textView and ttsManager, assigned later in
        // onCreate. No click can be handled before onCreate returns, so they are set by then.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog stops the GIF and pauses the countdown. The user resumes with
                // the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(MainActivity9.this);
            }
        });

        // The next text reads the same string resource as the name, so the forward cue speaks this
        // exercise's name.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView mImg = (ImageView) findViewById(R.id.image);
        mImg.setImageResource(R.drawable.clases_b_08);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // The GIF asset is read whole into a byte array for the view. On an IOException nothing is
        // shown and the step continues without animation.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These copies, taken now, are the values sent to the detail screen.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Only the ejer9 slot gets this icon on this step.
        ImageView mImgEj9 = (ImageView) findViewById(R.id.ejer9);
        mImgEj9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer = findViewById(R.id.info);
        ejer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise is passed under the keys titulo, desc, gif and video, and the
                // countdown stays paused while the detail screen is open.
                Intent myIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titleText);
                myIntent.putExtra("desc", descText);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });

        // Slots ejer11 to ejer15 of the shared layout are hidden on this step.
        ImageView mImgEj11 = (ImageView) findViewById(R.id.ejer11);
        mImgEj11.setVisibility(View.GONE);
        ImageView mImgEj12 = (ImageView) findViewById(R.id.ejer12);
        mImgEj12.setVisibility(View.GONE);
        ImageView mImgEj13 = (ImageView) findViewById(R.id.ejer13);
        mImgEj13.setVisibility(View.GONE);
        ImageView mImgEj14 = (ImageView) findViewById(R.id.ejer14);
        mImgEj14.setVisibility(View.GONE);
        ImageView mImgEj15 = (ImageView) findViewById(R.id.ejer15);
        mImgEj15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed text 30 gives a 30-second countdown.
        this.duration = Integer.parseInt("30");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView mImgP = (ImageView) findViewById(R.id.continuar);
        mImgP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless paused, so repeated presses during the countdown
                // cannot start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToRun = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Resuming builds a fresh timer from the milliseconds left at the last tick, and
                // the previous timer is cancelled just above. If resume is pressed before any tick
                // has run, timeRemaining is still 0.
                timer = new CountDownTimer(timeToRun, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 30 the divisor is 300, so 9000 ms left gives progress
                            // 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself once paused or cancelled, and timeRemaining
                            // keeps the value from the tick before.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Spoken feedback defaults to on and is skipped only when voz is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sayName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayName);
                } }
        });

        ImageView mImgPausa = (ImageView) findViewById(R.id.pausa);
        mImgPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is raised here. The running timer notices it on its next tick and
                // cancels itself, while the GIF stops at once.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sayName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sayName);
                }
                isPaused = true;
            }
        });

        ImageView mImgL = (ImageView) findViewById(R.id.left);
        mImgL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags first keeps the old timer from ticking on or finishing into a
                // second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayName = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The pausa string and the exercise name are joined directly, with no
                    // separator.
                    ttsManager.initQueue(sayName + next);
                }
                // Left goes back to Pause_9. Right, and a normal finish, go forward to Pause_15.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // The transition animation is disabled, and finish drops this step from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mImgR = (ImageView) findViewById(R.id.right);
        mImgR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayName = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(sayName + next);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close opens the confirm dialog and pauses. Staying leaves the countdown paused
                // until resume.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and offers a plain-text store link through the
                // system chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up before the timer starts, so the finish cue and the button cues can use it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // 30 * 1000 = 30000 ms, computed as an int and widened to long.
        long timeToRun = duration * 1000;
        timer = new CountDownTimer(timeToRun, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, so 29999 ms left shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress = ms left / 300 here, so it starts at 100 and reaches 0 in the last
                    // 300 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks save the time left, and resume reads that value.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // A finish after a pause or cancel is ignored, so the screen stays put.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        // The interstitial is requested up front and again after each close, so one can be loaded
        // for the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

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
        // The animation restarts whenever the screen becomes visible. The countdown keeps whatever
        // state isPaused set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the screen stops only the GIF, not the countdown.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back pauses and asks for confirmation through the same dialog as the close button
        // instead of leaving.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown ends without a pause or cancel. The bar is set to 0 because the last
     * tick can leave it slightly above zero. An optional whistle and spoken cue follow, then the
     * screen moves on to Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0 );
        // The whistle is on by default and skipped only when pito is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sayName = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sayName + next);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Both ad requests here list DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns from the ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause, resume and destroy follow the activity lifecycle. The null check skips a
        // banner that was not found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks from updating views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * A new request on each call, first from onCreate and then from onAdClosed after every shown
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit confirmation dialog, and the instance is not
     * stored.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses the dialog, which leaves the countdown paused, just as the stay
            // button does.
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in its task before
                    // opening the level screen, so back cannot return into the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityNivel_1.class);
                    startActivity(intent);
                    // The interstitial is shown over the level screen. isCanceled keeps any
                    // pending tick or finish from acting.
                    mInterstitialAd.show();
                    isCanceled = true;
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

    /**
     * Test device identifier used by both ad requests in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

}
