/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF from the app's assets and a thirty-second countdown with a progress bar and a seconds label.
 * Pause, info, share and close actions set isPaused and stop the GIF. The running timer notices
 * the flag on its next tick and cancels itself, leaving timeRemaining as the point to resume from.
 * The continue button then starts a fresh timer from that remaining time. When the countdown ends,
 * or the user skips forward or back, the screen can speak a prompt, opens a pause screen and
 * finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single-screen activity; the timer callbacks and every button listener share the pause, cancel
 * and remaining-time fields declared below.
 */
public class MainActivity2 extends AppCompatActivity {

    // Ads
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Gif
    private GifImageView gifImageView;

    // Countdown
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the timers turn it into milliseconds and also use it as the
     * divisor for the progress percentage.
     */
    private int duration;
    /**
     * Set by every action that should halt the countdown; a running timer checks it on each tick
     * and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the skip, back and exit paths, so onFinish never opens the next screen after the
     * user has already left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a tick that was not paused; the continue button restarts
     * from this value, so it lags the real pause point by at most one 100 ms tick.
     */
    private long timeRemaining = 0;

    // Text to Speech
    private TTSManager ttsManager = null;

    // String de rutina
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Only spoken in voice prompts, by the next button and at countdown end; it never changes
     * which screen opens.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // bloquear orientacion
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno8(MainActivity2.this);
            }
        });

        Resources rutinaArray = getResources();

        ejercicioName = rutinaArray.getString(R.string.trx_15);
        ejercicioDesc = rutinaArray.getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = rutinaArray.getString(R.string.trx_02);

        ImageView fondoWorkout = (ImageView) findViewById(R.id.image);
        fondoWorkout.setImageResource(R.drawable.clases_b_05);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // añadir gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view; if the asset is
            // missing, the IOException skips both setBytes and startAnimation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF is simply not shown
        }

        // Local copies that the info listener below captures and forwards as extras to the detail
        // screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);

                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);

                startActivity(i);
            }
        });

        ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        //cargar los ajustes de sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown
        duration = Integer.parseInt("30");

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, because setUpBottomBanner dereferences it without
        // a null check.
        setUpBottomBanner();

        // Continue button
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so a second timer cannot be started
                // on top of a live one.
                if (!isPaused) return;
                // gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A paused timer normally cancels itself on its next tick; cancelling here also
                // covers a tap that lands before that tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This resumes from the saved remaining time instead of the full duration. The old
                // timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Gives a percentage of the full duration: with duration 30 the
                            // divisor is 300, so 30000 ms gives 100 and 15000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the timer when paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends while the screen is paused or cancelled does nothing,
                        // so only an uninterrupted countdown moves on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // sonidos
                if (sharedPref.getBoolean("voz", true)) {
                    Resources weiter = getResources();
                    String weiterText = weiter.getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate, which always runs before any
                    // click can be delivered.
                    ttsManager.initQueue(weiterText);
                }
            }
        });

        // Pause button
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause el gif
                gifImageView.stopAnimation();
                // sonidos

                if (sharedPref.getBoolean("voz", true)) {
                    Resources weiter = getResources();
                    String stopText = weiter.getString(R.string.sn_pause);
                    ttsManager.initQueue(stopText);
                }

                // The timer is not cancelled here; the next onTick sees this flag, cancels itself
                // and keeps the last timeRemaining.
                isPaused = true;
            }
        });

        // Back button
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the live timer stops on its next tick and
                // its onFinish cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;

                // Play sound text-to-speech
                if (sharedPref.getBoolean("voz", true)) {
                    Resources weiter = getResources();
                    String ejercicio = ejercicioName;
                    String stopText = weiter.getString(R.string.pausa);
                    ttsManager.initQueue(stopText + ejercicio);
                }

                // Back leads to Pause_2, while skipping forward and the natural end of the
                // countdown both lead to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);

                // remove animation transitions
                overridePendingTransition(0, 0);

                // close activity
                finish();
            }
        });

        // Next button
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // sonidos
                if (sharedPref.getBoolean("voz", true)) {
                    Resources weiter = getResources();
                    String ejercicio = ejercicioNext;
                    String stopText = weiter.getString(R.string.pausa);
                    ttsManager.initQueue(stopText + ejercicio);
                }

                // Same destination as onCountdownFinish, so skipping ahead behaves like finishing
                // early, except that the whistle is not played.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);

                // remove animation transitions
                overridePendingTransition(0, 0);

                // close activity
                finish();
            }
        });

        // Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; if the dialog is dismissed, the countdown stays stopped until the
                // continue button is pressed.
                new ClassDialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Countdown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned half a circle, so its filled part shrinks from the opposite end to its
        // normal direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Declare the TTSManager object
        ttsManager = new TTSManager();
        // Must run before any tap can call initQueue; listeners are only attached in onCreate, so
        // no click arrives earlier.
        ttsManager.init(this);

        // duration in milliseconds
        long duration2 = duration * 1000;

        // start timer
        countDownTimer = new CountDownTimer(duration2, 100) {
            // The first run uses the full duration in milliseconds; the continue button later
            // rebuilds an identical timer from timeRemaining.
            public void onTick(long millisUntilFinished) {
                // Check if paused or canceled
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Same percentage formula as the resumed timer: with duration 30, 6000 ms left
                    // gives progress 20.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the timer when paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard a timer that outlived a pause or exit could still call
                // onCountdownFinish and open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again; the countdown and isPaused
        // are left as they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden; the timer is left untouched here.
        gifImageView.stopAnimation();
    }

    // Boton atrás cerrar rutina
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of leaving at once, the screen pauses and
        // asks for confirmation.
        new ClassDialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // PopupConfirmation
    private class ClassDialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers only create the object
         * with new and keep no reference.
         */
        private ClassDialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With this set, a back press or an outside tap also dismisses the dialog, and the
            // screen stays paused.
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(back);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Set before leaving so a timer still pending cannot reach onCountdownFinish.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes this activity together with the ones below it in the task, then opens
                    // the routine's start screen as a new entry.
                    finishAffinity();
                    Intent intent2 = new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class);
                    startActivity(intent2);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // metodo para todo el contenido dentro del countdown 0
    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may have shown a value slightly above zero.
        progressBar.setProgress(0);

        // SoundPool
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the voice prompt are toggled separately, each enabled when its
            // preference has never been set.
            SoundPool.playWhistle( getApplicationContext() );
        }

        if (sharedPref.getBoolean("voz", true)) {
            Resources weiter = getResources();
            String stopText = weiter.getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // The spoken text is the pause string followed directly by the next exercise name,
            // with no separator added.
            ttsManager.initQueue(stopText + ejercicio);
        }

        //Intent
        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);

        // remove animation transitions
        overridePendingTransition(0, 0);

        // Finishing keeps this exercise out of the back stack, so returning from the pause screen
        // does not come back here.
        finish();
    }

    /**
     * Setup the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The listener is attached after loadAd, and both callbacks are empty, so ad load results
        // are ignored.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

        // The null checks in these lifecycle methods guard against the banner view not having been
        // found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onFinish and starting Pause_3 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
