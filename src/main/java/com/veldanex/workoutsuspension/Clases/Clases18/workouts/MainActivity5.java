/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 50 seconds on a text label and a rotated progress
 * bar, and then moves to the Pause_6 screen. Pausing, opening details, the info dialog, sharing
 * and the close dialog all set isPaused, which makes the running timer cancel itself on its next
 * tick; the continue button builds a new timer from the last recorded remaining time. Spoken cues
 * go through TTSManager and a whistle through SoundPool, gated by the "voz" and "pito"
 * preferences. A bottom banner and an interstitial ad load alongside, and the interstitial is
 * shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice for both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set to 50 in onCreate and also the base of the progress divisor, so changing it rescales
     * both the first countdown and the bar.
     */
    private int duration; // seconds
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should not advance; set by each button that covers or leaves the
     * screen, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit); reset only by the continue button,
     * and it keeps onFinish from navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick; it starts at 0 and is the starting
     * value for the timer the continue button builds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Exercise data filled in onCreate; ejercicioNext is the name announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z81);
        ejercicioDesc = getResources().getString(R.string.Desc_z81);
        ejercicioGif = "z81.gif";
        ejercicioVideo = "RGWa4Ae7KJc";
        ejercicioNext = getResources().getString(R.string.z82);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory so the view can decode it from bytes; if
            // opening or reading fails, the view gets no animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Marked paused before the detail screen opens so the next tick cancels the timer;
                // coming back needs the continue button to resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title); // Put the text to be send into the intent.
                intent.putExtra("desc", desc); // Put the text to be send into the intent.
                intent.putExtra("gif", gifName); // Put the text to be send into the intent.
                intent.putExtra("video", videoId); // Put the text to be send into the intent.
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 50-second exercise length.
        duration = Integer.parseInt("50");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Todo esto activa el timer

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, so taps while the timer runs never start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a tick stored, not from the full duration.
                long millisRemaining = timeRemaining;
                    // Cancels any previous timer object before the reference is replaced.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisRemaining, 100) {

                        public void onTick(long millisUntilFinished) {
                            // The flags are checked on every tick: once pause or cancel is set,
                            // the timer cancels itself here, leaving timeRemaining at the last
                            // shown value.
                            if (!isPaused&&!isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Scales remaining time to a 0–100 range: with duration 50 the
                                // divisor is 500, so 25000 ms left shows 25 on the label and 50 on
                                // the bar, and 50000 ms gives 100.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }else{
                                cancel();
                            }
                        }

                        public void onFinish() {
                            // If the timer ran out while a pause or exit was set, nothing
                            // navigates; otherwise the normal end-of-exercise path runs.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();

                // The spoken cue is on by default when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
                // The flag is set after the spoken cue, so the countdown stops at its next tick
                // rather than at once.
                isPaused = true;
            }
        });

        //BOTONES
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before the next screen starts so the old timer neither
                // updates views nor fires onFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicio+ejercicioName);
                }
                // Goes back to the rest screen before this exercise, announcing this exercise's
                // own name, while the right button moves forward to Pause_6 announcing the next
                // one.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation resources suppress the transition between screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicio+ejercicioNext);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the dialog with the stay or cross button does not resume the timer; the
                // continue button must be used.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sharelink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharelink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts, since every tick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // <--- ROTATING THE PROGRESS BAR 180°!!!
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered; they only use it when clicked, which happens
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 50 seconds becomes 50000 ms for the first run.
        final long millisRemaining = (duration * 1000);

        countDownTimer = new CountDownTimer(millisRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The listener loads a new ad each time one is closed, so a later show has a fresh one to
        // display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility, started here and stopped in onStop, independent of the
        // countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and holds the timer.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog_new = new Dialog(mContext);
            dialog_new.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses the dialog, with the timer still held.
            dialog_new.setCancelable(true);
            dialog_new.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog_new.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCrossBtn=(ImageView)dialog_new.findViewById(R.id.buttonCerrar);
            Button mSkip=(Button)dialog_new.findViewById(R.id.buttonSalir);
            Button mOK=(Button)dialog_new.findViewById(R.id.buttonContinuar);

            mCrossBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog_new.dismiss();
                }
            });

            mSkip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to the class overview, shows the interstitial, and sets isCanceled
                    // so a still-running timer cancels itself and never reaches onCountdownFinish.
                    Intent intent = new Intent(getApplicationContext(), Clase18Activity.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;

                    dialog_new.dismiss();
                    finish();
                }
            });

            mOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog_new.dismiss();
                }
            });
            dialog_new.show();
        }
    }


    /**
     * Shared end-of-exercise path: clears the bar, plays the whistle if "pito" is on (default
     * true), announces the next exercise and replaces this screen with Pause_6 without a
     * transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicio+ejercicioNext);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Built with the test device id; the listener is attached after loadAd and both of its
        // callbacks do nothing.
        AdRequest testRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(testRequest);

        // Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /*REGION FUNCIONES ANUNCIOS*/

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels the timer so no tick touches the views or starts another screen after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /*ENDREGION FUNCIONES ANUNCIOS*/

    private void requestNewInterstitial() {
        // Called once from onCreate and again after each close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
