/*
 * Runs one timed exercise screen. It shows an exercise gif read from the assets and counts down 30
 * seconds with a 100 ms tick that drives a seconds label and a progress bar. If neither flag has
 * been set when the countdown ends, it plays a whistle and speaks the next step, depending on
 * preferences, then moves to Pause_2 and finishes. Pausing works through the shared isPaused and
 * isCanceled flags, which the running timer checks on every tick, and resuming builds a fresh
 * timer from timeRemaining. The close, back and left controls open a confirm dialog that can leave
 * for Clase8ActivityNivel_1. Banner and interstitial ads are loaded alongside.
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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default shared preferences. The key "voz" gates spoken cues and "pito" gates the whistle,
     * and both count as true when absent.
     */
    private SharedPreferences sharedPref;

    private TextView textView;

    /**
     * Exercise data filled in onCreate. ejercicioNext is appended to the spoken pause text
     * whenever the screen moves on to Pause_2.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. It also sets the progress divisor (duration * 10) in both
     * timers.
     */
    private int duration;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close, left and back handlers, and by the skip button. Only
     * the resume button clears it, and while it is true each tick cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set by the skip button and by the dialog's exit button, so a timer still scheduled neither
     * ticks the UI nor reaches onCountdownFinish. The resume button clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished written by a running tick. The resume button starts its new timer
     * from this value, so the countdown continues where it stopped.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Builds the screen, wires every button and starts the first countdown. Listeners refer to
     * progressBar, textView and ttsManager, which are assigned further down, but clicks are only
     * delivered after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the gif and marks the countdown paused before the info dialog opens, so the timer
        // cancels on its next tick while the dialog is up.
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(MainActivity1.this);
            }
        });

        // Exercise data is fixed here: names from string resources, a gif file name looked up in
        // the assets, and a video id that is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The gif file is read from the assets root.
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies so the anonymous info listener below can capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Pauses first, then opens DetailActivityClases with the extras titulo, desc, gif and
        // video. The countdown stays paused on return until the resume button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Only the ejer1 tool icon is shown for this exercise, and the other four slots are
        // removed from the layout.
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is a fixed "30" and is not read from sharedPref, so every run counts 30
        // seconds.
        String duration_setting = "30";

        duration = Integer.parseInt(duration_setting);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resume acts only while paused. The early return keeps a second timer from being stacked
        // on top of a running one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long timeToStart = timeRemaining; // Get the latest time countdown value

                // If resume follows pause within one 100 ms tick, the old timer has not yet
                // cancelled itself and would keep running once isPaused is false again. Cancelling
                // it here leaves a single timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This is a new timer with the same tick logic as the one started in onCreate. The
                // old one is cancelled just above.
                countDownTimer = new CountDownTimer(timeToStart, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through these flags. Once isPaused or isCanceled is set,
                        // the next tick (within 100 ms) cancels this timer, and onFinish then never
                        // runs.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished / (duration * 10) maps the remaining time onto
                            // 0..100. With duration 30 the divisor is 300, so 30000 ms gives 100
                            // and 15000 ms gives 50. Changing duration keeps the scale because the
                            // divisor follows it.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the "voz" preference is on, which defaults to
                // true.
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pause does not touch the timer directly. Setting isPaused makes the next tick cancel it,
        // while timeRemaining keeps the last value for resuming.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        // Opens the exit confirmation and pauses. Dismissing the dialog leaves the countdown
        // paused.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips the rest of the exercise. Both flags are set first so the running timer cancels
        // and its onFinish returns, instead of starting Pause_2 a second time through
        // onCountdownFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // Switches with no transition animation and finishes, so this screen is not left
                // on the back stack.
                Intent a = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Same behaviour as the left arrow: confirm dialog, gif stopped, countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the workout, then opens the system chooser to share a fixed plain-text message.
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

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // The TTS helper is created here. Every later initQueue call, in the buttons and in
        // onCountdownFinish, relies on this having run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown in 'secs's
        long timeInMillis = duration * 1000; // Millis

        // With duration 30, timeInMillis is 30 * 1000 = 30000, and the tick fires every 100 ms.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 29999 ms shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 0..100 scaling as the resume timer. With duration 30, 30000 ms gives
                    // progress 100.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            // A pause set during the last tick interval still blocks the transition, so the
            // exercise ends only while running.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Built with the application context. The listener loads a fresh ad after each close so
        // the next show has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog calls show.
        requestNewInterstitial();
    }

    /**
     * Restarts the gif whenever the activity becomes visible. The timer flags are untouched, so a
     * paused countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the gif while the screen is hidden. The countdown itself keeps running unless it was
     * paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen. It opens the exit confirmation and pauses, like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle if "pito" is on, speaks the pause text plus the next exercise if "voz" is on, then
     * opens Pause_2 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent a1 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(a1);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner. Its listener callbacks are empty, so ad events change nothing on
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Keeps the banner in step with the activity lifecycle. The null check covers a resume before
     * the banner field was assigned.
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
     * Cancels the timer so no tick or onFinish touches views or starts Pause_2 after the activity
     * is gone, then destroys the banner.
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
     * Builds a request with the test device and loads the interstitial. It runs once from onCreate
     * and again after each ad close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing this shows the exit dialog, and callers keep no reference to it. The close icon
     * and the continue button only dismiss it, so the countdown stays paused until the resume
     * button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit clears this task's activities, opens Clase8ActivityNivel_1, shows the
            // interstitial and sets isCanceled, so a timer still scheduled cannot advance to
            // Pause_2.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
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
}
