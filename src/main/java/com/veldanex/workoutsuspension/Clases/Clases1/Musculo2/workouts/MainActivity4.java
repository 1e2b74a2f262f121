/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 40 seconds on a text label and a progress bar, then hands off to a pause
 * screen. Buttons pause and resume the countdown, go back to Pause_4 or forward to Pause_5, open
 * details or equipment info, share, or raise a quit dialog. Countdown state is shared through
 * isPaused, isCanceled, timeRemaining and timerGeneration: each timer checks these on every tick
 * and cancels itself, and resuming builds a new timer from the last recorded remaining time.
 * Spoken prompts go through TTSManager when the "voz" preference is on, and banner and
 * interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Test device identifier added to every ad request built here, both the banner request and
     * each interstitial reload.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise length in seconds. It also sets the progress scale, since the bar value is millis /
     * (duration * 10), which is 100 at the full time.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Set by any action that leaves or covers the screen. The running timer notices it on its next
     * tick and cancels itself, and onFinish checks it so a late finish does not navigate.
     */
    private boolean isPaused= false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (back, next, quit). Like isPaused it stops ticks
     * and blocks the finish hand-off, but only a resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an active tick, in milliseconds. Resuming restarts from this
     * value, so at most one 100 ms tick of progress is lost.
     */
    private long timeRemaining = 0;
    /**
     * Counts resumes. The first timer runs only while this is 0, and each resumed timer keeps its
     * own value. After a resume, any older timer that still ticks or finishes sees a mismatch and
     * does nothing.
     */
    private int timerGeneration = 0;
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

        // Current exercise strings and asset names. ejercicioNext is used only in the spoken
        // announcement when moving forward.
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";
        ejercicioNext = getResources().getString(R.string.z86);

        ImageView v2 = findViewById(R.id.image);
        v2.setImageResource(R.drawable.clases_01);

        TextView vt = findViewById(R.id.titulo);
        vt.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);


        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the exception is swallowed and the view stays empty while the timer still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the info click listener can capture them; they hold the values set just
        // above.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen pauses the countdown first. Nothing resumes it on return,
            // so the user must press continue.
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);

                //intent placing extras
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                //starting activity
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 40 seconds; the string is parsed here rather than read from
        // sharedPref.
        String duraEjercicio = "40";
        duration = Integer.parseInt(duraEjercicio);



        ImageView equipamiento = findViewById(R.id.buttonInfoClases);
        equipamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM2NoEquip(MainActivity4.this);
            }
        });

        //init banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resume recreates the timer from timeRemaining instead of reusing the old one,
                // because the old one may already have cancelled itself on a paused tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Incrementing before building the new timer makes every earlier timer stale. For
                // example, after two resumes the generation is 2, so a timer holding 1 cancels on
                // its next tick.
                final int generation = ++timerGeneration;
                if (countDownTimer != null) {
                    // isPaused was just cleared, so the old timer would otherwise keep ticking
                    // until its generation check fires; cancelling here stops it at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled||generation != timerGeneration) {
                            cancel();
                        } else {
                            // Shows whole seconds left, truncated: 39,950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50, and the last 399 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still blocks the
                        // hand-off to the next screen.
                        if (isPaused || isCanceled) return;
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }
                }.start();
                // Voice prompts are on by default when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {

                    String nombreSerie = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreSerie);
                }



            }
        });
        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only raises the flag. The timer stops itself on its next tick, within 100
                // ms, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String nombreSerie = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreSerie);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so neither the running timer's ticks nor its
                // onFinish can also start Pause_5 while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, while next and a natural
                    // finish announce ejercicioNext.
                    String ejercicio = ejercicioName;
                    String pausaSerie = pausa + ejercicio;
                    ttsManager.initQueue(pausaSerie);
                }


                // Going back leads to Pause_4, while next and natural finish lead to Pause_5.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen appear instant, and finish()
                // removes this screen from the back stack.
                overridePendingTransition( 0, 0);
                MainActivity4.this.finish();

            }
        });
        ImageView next = findViewById(R.id.right);

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String pausaSerie = pausa + ejercicio;
                    ttsManager.initQueue(pausaSerie);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                MainActivity4.this.finish();


            }
        });

        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Showing the quit dialog also pauses the countdown; the timer sees the flag on
                // its next tick.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares the app's store page as plain text through the system chooser. The
                // countdown stays paused afterward.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //init progessbar//timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        //init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms, checked every 100 ms.
        long duracionEjercicio = duration*1000;
        countDownTimer = new CountDownTimer(duracionEjercicio, 100) {

            public void onTick(long millisUntilFinished) {
                // This first timer belongs to generation 0. Once any resume has happened, it
                // cancels on its next tick.
                if (isPaused||isCanceled||timerGeneration != 0) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (timerGeneration == 0) {
                    onCountdownFinish();
                }
            }
        }.start();

        //AdMob Interestial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // After each interstitial closes, a fresh one is requested, so a later quit has a new ad
        // to show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        //request the first interstitial ad
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key raises the quit confirmation instead of leaving, and pauses the countdown while
     * the dialog is shown.
     */
    @Override
    public void onBackPressed() {


        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * This runs when the timer ends without being cancelled. It zeroes the bar, optionally
     * whistles ("pito" defaults to true), announces the next exercise and moves to Pause_5.
     */
    private void onCountdownFinish() {
        // Clears the bar because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            //play sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String pausaSerie = pausa + ejercicio;
            ttsManager.initQueue(pausaSerie);
        }

        // Same target as the next button, so a completed exercise and a skipped one land on the
        // same pause screen.
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition( 0, 0);
        MainActivity4.this.finish();

    }

    /**
     * Quit confirmation dialog built entirely in its constructor. Creating an instance shows it,
     * and the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons. None of these clears isPaused, so the countdown stays paused until continue
            // is pressed on the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Quitting returns to Clase1ActivityMusculo1 and shows the interstitial. It
                    // also marks the timer cancelled so its finish cannot navigate after this
                    // screen closes.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled=true;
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


    private void setUpBottomBanner() {
        // The banner is requested once on creation, and its listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is resumed and paused along with the activity, so it is inactive while the
        // screen is hidden.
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
        // Cancelling the current timer on destroy keeps its ticks from touching views after the
        // screen is gone. Only the latest timer is referenced here; older ones rely on their own
        // stale checks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time, tagged with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
