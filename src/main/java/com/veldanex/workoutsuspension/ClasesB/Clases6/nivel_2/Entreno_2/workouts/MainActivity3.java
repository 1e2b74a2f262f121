/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app's
 * assets and a 40-second countdown with a progress bar, then opens the next rest screen. The
 * countdown callbacks and the button handlers share three fields: isPaused, isCanceled and
 * timeRemaining. Pausing only sets a flag, so the next tick stops the timer, and resuming builds a
 * new timer from the last saved remaining time. Spoken cues and a whistle depend on the "voz" and
 * "pito" preferences. The screen also carries a bottom banner and an interstitial ad that reloads
 * each time it is closed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exit path goes through finish(), either to a rest screen or back to the routine, so only
 * one instance of this screen stays on the stack.
 */
public class MainActivity3 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Assigned in onCreate after the click listeners are registered but before the first countdown
     * starts, so any spoken cue from a listener or from onCountdownFinish finds it set.
     */
    private TTSManager ttsManager = null;
    /**
     * When set, the next tick cancels the running timer and onFinish does nothing, which freezes
     * the countdown at timeRemaining until the continue button builds a new timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good. Like isPaused it blocks ticks and onFinish, but
     * the continue handler clears it again, so it cannot outlast a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is the only record of progress,
     * so a resume restarts from this value rather than from the full duration.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The timers turn it into milliseconds, and it is also the divisor
     * that scales the remaining time into a progress value.
     */
    private int duration;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Marks the workout as paused before the info dialog appears, so the countdown stops at
        // its next tick while the user reads.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno2 dialogInfoClases6Nivel2Entreno2 = new DialogInfoClases6Nivel2Entreno2(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        // The description is read from the same string resource as the name, so the detail screen
        // gets the name text as its "desc" extra.
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be read, the IOException is swallowed and the GIF view simply
            // stays without an animation; the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Local copies made here are the values the detail-screen listener below puts into its
        // intent extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imageViewEjer3 = findViewById(R.id.ejer3);
        imageViewEjer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout clickinfo = findViewById(R.id.info);
        // Pauses before opening the detail screen. Returning from it does not resume, so the user
        // has to press continue.
        clickinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView imageViewEjer11 = findViewById(R.id.ejer11);
        // Icons ejer11 to ejer15 are hidden on this exercise, leaving ejer3 as the only equipment
        // icon shown.
        imageViewEjer11.setVisibility(View.GONE);

        ImageView imageViewEjer12 = findViewById(R.id.ejer12);
        imageViewEjer12.setVisibility(View.GONE);

        ImageView imageViewEjer13 = findViewById(R.id.ejer13);
        imageViewEjer13.setVisibility(View.GONE);

        ImageView imageViewEjer14 = findViewById(R.id.ejer14);
        imageViewEjer14.setVisibility(View.GONE);

        ImageView imageViewEjer15 = findViewById(R.id.ejer15);
        imageViewEjer15.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);
        // Parses to 40, so the countdown below runs 40 × 1000 = 40 000 ms.
        duration = Integer.parseInt("40"); // 40 segundos

        mBottomBanner  = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning early when not paused stops a second timer from starting while one is
                // already running.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the saved field into a local before any cancel so the new timer starts
                // from the last recorded tick. For example, pausing at 23 400 ms resumes with a 23
                // 400 ms timer.
                long timeRemaining = MainActivity3.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before a new one replaces it, so at most one
                    // timer refers to this screen at a time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration × 10 (400 for 40 s) scales the remaining
                            // milliseconds to 0–100: 40 000 ms gives 100 and 20 000 ms gives 50.
                            // Both tick handlers use this same formula.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String to_speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(to_speak);
                }
            }
        });


        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here; the flag makes the timer's own next tick
                // call cancel(), at most 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String to_speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(to_speak);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the timer, which is not cancelled in this
                // handler, cannot reach onFinish and open a second rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_speak = getResources().getString(R.string.pausa);
                    String to_speak2 = ejercicioName;
                    ttsManager.initQueue(to_speak + to_speak2);
                }
                // Left arrow goes to Pause_3 and announces the current exercise name; the right
                // arrow and a finished countdown both go to Pause_4 and announce the next
                // exercise.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_speak = getResources().getString(R.string.pausa);
                    String to_speak2 = ejercicioNext;
                    ttsManager.initQueue(to_speak + to_speak2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown inside its constructor, so creating it is the whole call;
                // the pause flag set afterwards still takes effect before the next tick.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side while its value falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Multiplied as ints: 40 × 1000 = 40 000, then widened to long for the timer.
        long duracionMillis = duration * 1000;
        // Started only after progressBar, textView and ttsManager are assigned above, because its
        // first tick and onFinish use all three.
        countDownTimer = new CountDownTimer(duracionMillis, 100) {
            @Override
            public void onTick(long millisRestantes) {
                // Text shows whole seconds by integer division, so 39 999 ms displays as 39 and
                // the label reads 0 during the last second.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisRestantes / 1000));
                    int segundosRestantes = (int) (millisRestantes / (duration * 10));
                    progressBar.setProgress(segundosRestantes);
                    MainActivity3.this.timeRemaining = millisRestantes;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Reloads after each close so the next show() in the exit dialog has a fresh ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Código a ejecutar cuando el intersticial se cierra
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted whenever the screen becomes visible, even if the workout is
        // paused; the timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Acción a realizar cuando se presiona el botón de retroceso
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish with both flags clear. It zeroes the bar first because the last
     * tick may have left it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String to_speak = getResources().getString(R.string.pausa);
            String to_speak2 = ejercicioNext;
            ttsManager.initQueue(to_speak + to_speak2);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a close-routine dialog from its constructor. Closing it, continuing or
     * dismissing it leaves isPaused set, so the countdown stays frozen until the screen's continue
     * button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {
            // Inicialización de los elementos del cuadro de diálogo
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it, with the
            // same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configuracion de los clicks del cuadro de diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity clears this task's activities before the routine screen is
                    // started, and isCanceled keeps any later timer callback from opening a rest
                    // screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                    // show() is called whether or not the load finished.
                    mInterstitialAd.show();
                    isCanceled = true;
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

    private void setUpBottomBanner() {

        // Built with DEVICE_ID as a test device.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);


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

        // Banner pause and resume follow the activity lifecycle; the workout countdown is driven
        // only by its own flags.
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
        // Cancelling here keeps a still-running timer from calling back into a destroyed screen,
        // for instance when the system ends the activity mid-countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Carga un anuncio en nuestro objeto mInterstitialAd
    private void requestNewInterstitial() {
        // Also called once from onCreate, so an ad starts loading as soon as the screen opens.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
