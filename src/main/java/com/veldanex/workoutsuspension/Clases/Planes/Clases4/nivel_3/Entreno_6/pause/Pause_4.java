/*
 * Runs a 40-second rest countdown before the next exercise of a workout, with an animated GIF of
 * that exercise, a progress bar and spoken cues. A CountDownTimer ticks every 100 ms and writes
 * the remaining seconds and progress, while the isPaused and isCanceled flags, shared by every
 * click handler, make a running timer cancel itself on its next tick. Resuming rebuilds a timer
 * from timeRemaining. When a timer finishes unflagged it plays the whistle and voice cues and
 * opens MainActivity4. A bottom banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single screen whose click listeners and timers all read and write the same pause and cancel
 * fields declared below.
 */
public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate before any handler can queue speech on it.
     */
    private TTSManager ttsManager = null;

    /**
     * Filled from resources in onCreate; the final copies made later are what the info intent
     * captures.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private TextView textView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private int duration;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by every handler that should stop the countdown; a timer reads it on each tick and
     * cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another exercise or closing the routine, so a late onFinish returns
     * before opening the next screen a second time.
     */
    private boolean isCanceled = false;

    /**
     * Last milliseconds shown by a live tick; the resume handler starts its new timer from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;

    /**
     * Points at whichever timer is running, the first one or the latest resumed one, so resume and
     * onDestroy cancel the right instance.
     */
    private CountDownTimer currentTimer;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the animation and flags the pause before the info dialog opens; the
                // countdown only restarts from the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(Pause_4.this);
            }
        });

        // The previous exercise's name, spoken when the left arrow goes back to MainActivity3.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream gifInputStream = null;

        // If the asset cannot be opened or read, the IOException is swallowed and the screen stays
        // up without an animation.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Tints the exercise icon red with SRC_IN, so only its non-transparent pixels take the
        // colour.
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // Final copies let the anonymous click listener below put them into the intent extras.
        final String titleName = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown, and it stays paused on return
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra ("video", videoId);
                startActivity(intent);
            }
        });

        //BANNER INFERIOR
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textInit = findViewById(R.id.textPausa);
        textInit.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed in code as a string and parsed, so duration is always 40
        // seconds here.
        String durationPausa = "40";
        duration = Integer.parseInt(durationPausa);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar appears to drain in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total is duration * 1000 = 40000 ms with a 100 ms tick interval.
        CountDownTimer countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick arriving after a pause or cancel stops this timer instead of updating the
                // view, which is how a pause actually halts the countdown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 0 to 100: with duration 40 the divisor is 400,
                    // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that fires after the user paused, skipped or closed,
                // which would otherwise open MainActivity4 again.
                if (isPaused || isCanceled) return;
                // Whistle and voice both default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                progressBar.setProgress(0);

                // No transition animation, and finishAffinity clears this task's activities below,
                // so back does not return to the rest screen.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        };

        countDownTimer.start();
        // Stored so a later resume can cancel this instance before starting its replacement.
        currentTimer = countDownTimer;

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog also pauses, so dismissing it with close or continue
                // leaves the countdown halted until the continue button.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before leaving for the share chooser, so the countdown does not run out
                // while the app is in the background.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused; otherwise a second timer would run alongside the first
                // and both would finish.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled lets the new timer tick; a cancelled screen has already been
                // left through another handler.
                isCanceled = false;

                long millis = timeRemaining;

                // The old timer has usually cancelled itself already on a paused tick; cancelling
                // again covers a pause made between ticks.
                if (currentTimer != null) {
                    currentTimer.cancel();
                }

                // The tick and finish logic repeats the first timer's, starting from the saved
                // remainder instead of the full 40 seconds.
                CountDownTimer newTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the original duration, not millis, so the bar resumes at the
                            // same level: 20000 ms remaining still gives 50.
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

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioText = ejercicioName;
                            ttsManager.initQueue(ejercicioText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };

                newTimer.start();
                currentTimer = newTimer;
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining for the resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and any pending
                // onFinish returns early instead of also navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0TextName = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0TextName);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this screen is finished, unlike the timer finish which uses finishAffinity.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Skipping ahead goes to the same MainActivity4 as a finished countdown, but only
                // after flagging the timer so it cannot start a second copy.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTextName = ejercicioName;
                    ttsManager.initQueue(ejercicioTextName);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        
        // The interstitial is first requested at the end of onCreate and re-requested each time
        // one is closed, so another is being loaded for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF does not animate while the screen is hidden; onStart also
        // restarts it after returning from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the close dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Loads the banner once from onCreate; onResume, onPause and onDestroy then forward the
        // lifecycle to it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever timer is current so no tick or finish callback touches views after the
        // activity is gone.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class so its handlers can reach the activity's ad and flags; the constructor alone
     * builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons, leaving the pause in place.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears this task and opens the workout's overview screen, then shows the
                    // interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                    mInterstitialAd.show();

                    // Set after navigation so the pending timer, already stopped by the pause
                    // flag, also cannot run its finish logic.
                    isCanceled = true;
                }
            });

            // Only dismisses; the countdown stays paused until the screen's own continue button
            // restarts it.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
