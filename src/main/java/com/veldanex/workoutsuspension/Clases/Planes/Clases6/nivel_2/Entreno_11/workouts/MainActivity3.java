/*
 * Runs one timed exercise of a workout sequence. It shows the exercise's animated GIF from assets,
 * counts down 40 seconds with a number and a progress bar, then moves on to a pause screen. A
 * small set of shared fields (isPaused, isCanceled, timeRemaining, timer) ties the controls
 * together. Pause and the dialogs only set isPaused, and the running timer notices it on its next
 * tick and cancels itself. Continue rebuilds a timer from the saved remaining time, while left and
 * right jump to Pause_3 or Pause_4, speaking a cue through TTSManager when the "voz" preference is
 * on. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends
        AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10 for
     * the progress divisor.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Filled once in onCreate; the name and next-name strings are reused by the speech cues, the
     * others by the detail screen.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share and close controls and by back; cleared only by continue.
     */
    private boolean isPaused = false;
    /**
     * Whichever countdown is current; continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer timer;
    /**
     * Set when leaving the screen, so a timer finishing late cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; continue starts the replacement timer from
     * it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Pauses before opening the info dialog; the timer stops itself on its next tick.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno11 dialog = new DialogInfoClases6Nivel2Entreno11(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies captured by the info listener below and sent as extras to
        // DetailActivityClases.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        final ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        // Find and initialize bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while already running, so a second tap cannot start a parallel
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field; the new timer starts from the snapshot while its
                // ticks write the field through MainActivity3.this.
                long timeRemaining = MainActivity3.this.timeRemaining;

                // Cancels the earlier timer in case it has not yet seen the pause flag on a tick.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto 0 to 100: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            // The timer cancels itself here rather than in the pause handler, so
                            // pausing takes effect within one 100 ms tick and timeRemaining keeps
                            // the last running value.
                            cancel(); // Detiene el temporizador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Prevents navigating if the user paused or left during the final tick.
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar al finalizar el temporizador
                        onCountdownFinish();
                    }
                };

                timer.start();

                // "voz" defaults to true, so cues are spoken unless the preference was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoContinuar);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);

        // Pause only stops the animation, speaks the cue and raises isPaused; the timer cancels
        // itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausa);
                }
                isPaused = true;
            }
        });

        // Left goes to Pause_3 announcing the current exercise, and right goes to Pause_4
        // announcing the next one. Both set isCanceled first so the old timer cannot also call
        // onCountdownFinish.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String EnPausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(EnPausa + text);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent );
                // No transition animation, and finish removes this screen so back does not return
                // to a stopped countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String EnPausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(EnPausa + text);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent );
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close opens the confirm dialog and pauses; dismissing the dialog leaves isPaused set, so
        // the user resumes with continue.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // textView and progressBar must be assigned before the first timer starts below, because
        // its onTick writes to both; the half-turn rotation draws the bar flipped.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered; they only use it on click, which cannot
        // happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // 40 * 1000 = 40000 ms in total, ticking every 100 ms.
        long totalDuration = duration * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    cancel(); // Detiene el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones a realizar al finalizar el temporizador
                onCountdownFinish();
            }
        };

        countDownTimer.start();
        // Stored so continue and onDestroy can cancel this first timer.
        timer = countDownTimer;

        // Inicialización del anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Reloads the interstitial each time one is closed, so another is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts only the GIF when the screen becomes visible again; the timer and isPaused are left
     * as they are, so the countdown stays stopped until continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Cuando se reinicie la actividad
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is not visible; the timer is not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cuando se detenga la actividad
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks for confirmation through the same dialog as the close
     * button and pauses meanwhile.
     */
    @Override
    public void onBackPressed()
    {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is all
     * the callers do. The close icon and continue only dismiss it, and exit leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase6Nivel2Entreno11, shows the interstitial, and marks the
                    // screen canceled so a timer finishing meanwhile does not open a pause screen.
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel2Entreno11.class));
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar, whistles
     * if "pito" is on, announces the next exercise and moves to Pause_4 as the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Mensaje de voz indicando el final del ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String EnPausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(EnPausa + text);
        }

        // Redirección a la actividad de pausa
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Uses the same test-device request as the interstitial; both listener callbacks are empty.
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
     * Resumes the banner along with the activity; the null check guards a banner not yet found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels whichever timer is current, so no tick or finish runs on a destroyed activity, then
     * destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
