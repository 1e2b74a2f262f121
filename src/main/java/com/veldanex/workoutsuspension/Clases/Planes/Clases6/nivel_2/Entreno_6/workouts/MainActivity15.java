/*
 * Runs a single 40-second timed exercise screen: it shows the exercise name, an animated GIF read
 * from the app assets, a countdown text and a progress bar, and offers pause, continue, detail,
 * share, close and back-to-pause controls alongside a banner and an interstitial ad. The click
 * handlers never stop the countdown directly; they set the shared flags isPaused and isCanceled,
 * and the running timer cancels itself on its next tick when either flag is set. Each tick stores
 * the time left in timeRemaining, and Continue starts a new timer from that value. When a count
 * runs out unpaused, onCountdownFinish resets the display and plays a whistle and spoken cue if
 * the "pito" and "voz" preferences allow.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity{

    /**
     * Animation view that every pause path stops and that onStart and Continue restart.
     */
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the initial timer length and is also the divisor base in
     * the progress calculation.
     */
    private int duration;
    private TextView textView;
    /**
     * Read by the timer callbacks: while true, the next tick cancels the timer and onFinish skips
     * the end-of-exercise cue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (back to pause or exit), so a timer still running cannot
     * fire the end cue afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; 0 before the first tick and again after the count
     * finishes, and in both cases Continue ignores clicks.
     */
    private long timeRemaining = 0;
    // Banner Principal
    private AdView mBottomBanner;

    //SiguienteEjercicio
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to every ad request built here as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Wires every control before the first countdown starts, so the timer callbacks can rely on
     * textView, progressBar and sharedPref being assigned by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView BtnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        BtnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and marks the countdown paused, so the timer cancels itself
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno6 myDialog3 = new DialogInfoClases6Nivel2Entreno6(MainActivity15.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView nombre_ejercicio = (TextView) findViewById(R.id.titulo);
        nombre_ejercicio.setText(ejercicioName);

        ImageView grupoMuscular = (ImageView) findViewById(R.id.image);
        grupoMuscular.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                // Opens the detail screen with the title, description, GIF file name and video id
                // as extras; the countdown stays paused when the user returns.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be read the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seg = "40";
        // A value of 40 makes the first timer run 40000 ms.
        duration = Integer.parseInt(seg);

        //Primer Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView btn_continuar = (ImageView) findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against restarting a timer that is already running or one that has
                // already finished.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer before replacing it, so two timers never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time saved by a tick, so the count picks up
                // where it stopped. Continue does nothing unless the countdown is paused and
                // has time left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // For duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50, 399 ms gives 0, so the bar shows the share of time left
                            // out of 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or an exit must not play the
                        // end cue.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so the spoken cue plays unless the user
                // has turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);

                }
            }
        });

        ImageView btn_pausa = (ImageView) findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag; the running timer cancels itself on its next tick
                // and keeps the last timeRemaining for Continue to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);

                }
                isPaused = true;
            }
        });

        ImageView btn_left = (ImageView) findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the current timer stops and cannot reach onCountdownFinish
                // after this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                // Replaces this screen with the pause screen without a transition animation.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_right = (ImageView) findViewById(R.id.right);
        // This screen offers no forward navigation; the right arrow is hidden.
        btn_right.setVisibility(View.GONE);

        ImageView BtnCerrar = (ImageView) findViewById(R.id.buttonClose);
        BtnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it at once; the countdown is paused while it is open.
                DialogCerrarRutina myDialog3 = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the exercise before handing off to the system share chooser.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar visually, as the progress value goes down from 100 toward 0 during the
        // count.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can reach the handlers above, all of which call initQueue
        // through this field.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // First run of the countdown, starting from the full duration; its callbacks follow the
        // same flag rules as the timer built by Continue.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //SiguienteEjercicio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads the interstitial after each close, so the next exit from the dialog
        // can show a newly loaded ad.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the animation whenever the activity becomes visible again, for example after
     * returning from the detail screen.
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
     * Back does not leave directly; it opens the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina myDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when the count is neither paused nor canceled. Setting
     * timeRemaining to 0 makes Continue ignore later clicks.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;

        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle and the spoken cue each depend on their own preference, and both default to
        // on.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.end);
            ttsManager.initQueue(text1);

        }
    }

    /**
     * Builds a fresh request on each call; the listener set in onCreate calls it again after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the bottom banner once, from onCreate; its listener callbacks are empty.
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
     * Exit-confirmation dialog, shown from its constructor; the close and continue buttons only
     * dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Goes back to the workout's session screen and shows the interstitial; isCanceled
            // stops any timer still running before this activity finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class);
                    startActivity(intent);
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
     * Keeps the banner's lifecycle in step with the activity: resumed here, paused in onPause,
     * destroyed in onDestroy.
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
     * Cancelling the timer here keeps its callbacks from touching the views of a destroyed
     * activity.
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
}
