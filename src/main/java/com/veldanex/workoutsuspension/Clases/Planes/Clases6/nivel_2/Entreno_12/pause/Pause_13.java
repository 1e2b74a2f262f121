/*
 * Runs a 60-second rest countdown before one exercise. It shows the exercise's title, a looping
 * GIF from the assets, a progress bar and a seconds label, and when time runs out it whistles,
 * speaks the exercise name and opens MainActivity13. The fields isPaused and isCanceled are shared
 * by every button and by both timers: a timer cancels itself on any tick that sees either one set,
 * and onFinish moves on only when both are clear. Pause, info, share, close and back set isPaused,
 * and continue builds a fresh timer from timeRemaining. Left and right set both flags and jump to
 * MainActivity12 or MainActivity13. A bottom banner and an interstitial are loaded in onCreate,
 * and the interstitial is shown only when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 12 of this workout; it counts down, then opens MainActivity13,
 * while left goes back to MainActivity12 and right skips ahead to MainActivity13.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Passed as the test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Shown only from the exit button of the close dialog; its listener starts a new load after
     * every close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate before the timer starts, so every initQueue call from a
     * timer or a button finds it set.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, the info dialog button, share, close and back, and cleared only by
     * continue. A running timer cancels itself on the next tick that sees it set, and onFinish
     * returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set along with isPaused when leaving through left, right or the dialog's exit button, so no
     * timer still reaches onFinish; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it scales both the total time (duration*1000 ms) and the progress
     * divisor (duration*10).
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Name of the previous exercise, spoken when left goes back to it.
     */
    String ejercicio0Name;
    /**
     * Upcoming exercise name: shown as the title, passed to the detail screen, and spoken when the
     * rest ends or right is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses as well as opening the info dialog, so the countdown cannot expire and leave the
        // screen while the dialog is open.
        ImageView buttonShow = findViewById(R.id.buttonInfoClases);
        buttonShow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(Pause_13.this);
            }
        });

        // Each rest screen hard-codes its own exercise: string resources for the names and text,
        // an asset file for the GIF and an id for the video.
        ejercicio0Name  = getResources().getString(R.string.z55);
        ejercicioName   = getResources().getString(R.string.z49);
        ejercicioDesc   = getResources().getString(R.string.Desc_z49);
        ejercicioGif    = "z49.gif";
        ejercicioVideo  = "P7nsub4t6AE";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened, the view stays empty and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Marks the thirteenth slot of the exercise strip in red; SRC_IN paints only the icon's
        // opaque pixels in that colour.
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setImageResource((R.drawable.ic_ejercicios));
        ejercicio13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);


        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        // Pauses before opening the detail screen so that the countdown does not run out and move
        // on while the details are shown.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle switch and the "voz" voice switch read
        // below; each counts as on when it is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so each rest on this screen lasts 60 seconds, giving a first
        // timer of 60000 ms with ticks every 100 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration*1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Checking the flags on each tick is how pausing works: the timer cancels itself
                // at the next tick after a flag is set, rather than being stopped from the button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The seconds use integer division, so 2500 ms shows 2. Progress divides by
                    // 60*10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and anything under 600
                    // ms gives 0.
                    textView.setText(String.valueOf((millisUntilFinished/1000)));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Covers a flag set after the last tick, so pausing or leaving near the end does
                // not still open the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity clears this screen and the activities under it in the task, so
                // back from MainActivity13 does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps a paused timer that has not ticked since
                // the pause from firing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished/1000)));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            // Keeping timeRemaining current lets a second pause and continue
                            // resume from the right point.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag and speaks the pause phrase; the running timer stops at its next
        // tick, and timeRemaining keeps the last value that tick stored.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });


        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // isCanceled is set as well as isPaused so the running timer stops on its next
                // tick and never reaches onFinish, which would start MainActivity13 again after
                // this screen has gone.
                isPaused = true;
                isCanceled = true;

                // Speaks the previous exercise's name as the screen goes back to it.
                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike onFinish's finishAffinity, so the
                // activities below it in the task stay in place.
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Skipping ahead speaks the same name that a finished countdown would.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });

        // The listener is set before the first load, so each close starts a fresh load and an ad
        // can be ready for the next exit through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        if (mInterstitialAd.isLoaded()) {
        }

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, whatever isPaused holds; the
     * countdown itself is not resumed here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: like the close button, it shows the close dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this object builds and shows the dialog, and no reference is kept. The X and
     * continue buttons only dismiss it, so isPaused stays set and the countdown waits for the
     * screen's own continue button.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exiting clears this task's activities with finishAffinity, opens the workout's start
            // screen, shows the interstitial and sets isCanceled so that no pending timer finish
            // can navigate.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
     * Loads the banner with a request built from DEVICE_ID; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest     = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
     * The banner is resumed and paused along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Cancels the current timer so it cannot tick or finish after the screen is gone, then
     * releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial close, so a fresh ad starts
     * loading each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
