/*
 * Runs one timed exercise of class 1. It shows the exercise title, an animated GIF read from
 * assets and a 25-second countdown, and moves on to the Pause_2 screen when the countdown ends or
 * the user skips. Every control works only through two shared flags, isPaused and isCanceled,
 * which the running CountDownTimer checks on each 100 ms tick; the timer cancels itself when it
 * sees them. timeRemaining, updated on each unpaused tick, lets the continue button start a fresh
 * timer from where counting stopped. Spoken cues go through TTSManager and a whistle through
 * SoundPool, gated by the "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Bottom banner ad; it is loaded in setUpBottomBanner, and onResume, onPause and onDestroy
     * forward those lifecycle events to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True whenever counting should stop: set by pause, info, share, close, back and skip, and
     * cleared only by continue. The timer reads it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by skip and by the exit button of the close dialog, and cleared only by continue. It
     * also blocks onFinish, so the next screen is not opened after the user has left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue builds its new timer from
     * this value. It stays 0 until the first tick records something.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also serves as the divisor that turns remaining milliseconds
     * into a progress percentage.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Title and description come from string resources; the GIF value is an asset file name
        // and the video value is handed as-is to the detail screen.
        ejercicioName = getResources().getString(R.string.est_10);
        ejercicioDesc = getResources().getString(R.string.Desc_est_10);
        ejercicioGif = "est_10.gif";
        ejercicioVideo = "qov1p-z9yMs";

        ejercicioNext = getResources().getString(R.string.est_11);

        // The icon slots ejer8 to ejer15 are hidden in this shared layout; only ejer1 receives an
        // icon below.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        ImageView image = findViewById(R.id.image);
        int drawableResId3 = R.drawable.est_clases_01;
        image.setImageResource(drawableResId3);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        String gif = ejercicioGif;

        // Reads the whole GIF asset into memory for the GifImageView. If the asset cannot be
        // opened the IOException is dropped, and the countdown still runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        int drawableResId4 = R.drawable.ic_tool_8;
        ejer1.setImageResource(drawableResId4);

        LinearLayout layout = findViewById(R.id.info);

        // Opening the details pauses the workout, and the flag makes the timer cancel on its next
        // tick. On return nothing resumes on its own; the user must press continue.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds, so the countdown below runs for duration * 1000 = 25000 ms.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced; it has usually cancelled
                // itself already on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pause, skip and exit only set flags, and the next tick, within about 100
                        // ms, cancels it. Each resume creates a new timer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, truncated: 24900 ms shows 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration: the divisor is 25 * 10 = 250, so
                            // 25000 ms gives 100, 12500 gives 50 and values under 250 give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved only on unpaused ticks, so a later resume starts from the last
                            // value shown.
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Covers a pause, skip or exit that lands after the last tick but before
                        // the finish; without it the screen would still advance.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();

                    }

                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.sn_weiter);

                    // ttsManager is assigned further down in onCreate, which has already returned
                    // by the time any click arrives.
                    ttsManager.initQueue(comenzar);
                }
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);

        pausaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The pause cue is queued and then the flag is set. The timer cancels on its next
                // tick, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(comenzar);
                }

                isPaused = true;
            }
        });

        ImageView izquierdaButton = findViewById(R.id.left);

        izquierdaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it. The workout pauses behind it and stays paused
                // if the dialog is closed without exiting.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView derechaButton = findViewById(R.id.right);

        derechaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set, so the running timer cancels and its onFinish returns;
                // onCountdownFinish cannot then start Pause_2 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The pausa string and the next exercise's name are joined with no separator.
                    ttsManager.initQueue(comenzar + siguiente);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);

                // Turns off the transition animation; finish() removes this screen from the back
                // stack so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sharing pauses the workout; it stays paused after the chooser closes until
                // continue is pressed.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // The bar and the timer text are looked up before the first timer starts, because its
        // first tick writes to both.
        progressBar = findViewById(R.id.progressBar);

        // Rotated so the bar shrinks from the opposite side as the percentage falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown, 25000 ms with 100 ms ticks, starts as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts whenever the activity becomes visible, whatever isPaused holds;
        // onStop stops it again.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog and pauses instead of leaving at once.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * All the work happens in the constructor: it builds a title-less, transparent dialog from
     * cuadro_dialogo_cerrar_rutina, wires its three buttons and shows it. setCancelable(true) also
     * lets back or an outside tap dismiss it, like the close icon.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the workout stays
            // paused.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting cancels the timer so it cannot open the next screen later. The
                    // dialog is dismissed and this activity finishes.
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase1Activity.class));

                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs from onFinish of either timer when neither flag is set. It empties the bar, plays the
     * whistle if "pito" is on, speaks pausa plus the next exercise's name if "voz" is on, and
     * replaces this screen with Pause_2 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String comenzar = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(comenzar + siguiente);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){

        // Builds a banner request that marks DEVICE_ID as a test device and loads it; the
        // listener's handlers do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                //To Control event
            }

            @Override
            public void onAdClosed() {
                //To Control event
            }
        });
    }


    // Cuando se hace resume
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner.
            mBottomBanner.resume();
        }
    }

    // Cuando se pone pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Cuando se destruye
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks or onFinish from touching views or starting Pause_2
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
