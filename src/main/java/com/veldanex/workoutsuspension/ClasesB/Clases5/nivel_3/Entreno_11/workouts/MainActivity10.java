/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 45 seconds with a text timer and a progress bar, and then moves on to Pause_11. The
 * countdown and the pause, continue, arrow, info, share and close controls all share the flags
 * isPaused and isCanceled plus timeRemaining. Pausing only sets a flag, the running timer cancels
 * itself on its next tick, and continuar starts a fresh timer from the saved remaining time.
 * Spoken cues and a whistle depend on the preferences "voz" and "pito". A bottom banner follows
 * the activity lifecycle, and an interstitial is loaded up front and shown when the user exits
 * through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Registered as a test device on both the banner request and the interstitial requests built
     * in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds; the timers start at duration * 1000 ms and divide by duration *
     * 10 to get a progress value from 100 down to 0.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; while true, the next tick cancels the
     * timer and onFinish does nothing, so the countdown stays frozen until continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the close dialog and cleared only by
     * continuar; it blocks ticks and the automatic move to Pause_11 just as isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar builds its new timer from
     * this value, so the count resumes where it stopped.
     */
    private long timeRemaining = 0;


    /**
     * The name is the title and is spoken by the left arrow, ejercicioNext is spoken when moving
     * forward, and name, description, GIF file and video go to DetailActivityClases.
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
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown; it stays paused after
        // the dialog closes until continuar is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(MainActivity10.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_23);
        ejercicioDesc = getResources().getString(R.string.trx_23);
        ejercicioGif = "trx_23.gif";
        ejercicioVideo = "jgL64QfouPQ";
        ejercicioNext = getResources().getString(R.string.trx_21);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array for the GIF view; if the file cannot be
            // opened, the IOException is swallowed and the screen runs with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer10);

        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout informa = findViewById(R.id.info);
        informa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video, and the countdown here stays paused until continuar.
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default shared preferences hold the "voz" and "pito" switches, each read with a default
        // of true so they count as on until set false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 45 seconds, parsed from a string and used both for the timer start and for the
        // progress scale.
        String detailsString = "45";
        duration = Integer.parseInt(detailsString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // Cancels any earlier timer object before the reference is replaced, so an old
                // instance cannot keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(
                        timeRemaining,
                        100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage as the first timer: with duration 45, 22500 ms left
                            // gives 22500 / 450 = 50.
                            int prg = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prg);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that arrives after a pause or an exit stops this timer;
                            // timeRemaining keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is queued after the new timer is running and is skipped when voz
                // is false.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString((R.string.sn_weiter));
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString((R.string.sn_pause));


                    ttsManager.initQueue(siguiente);
                }

                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any tick or finish still pending on the timer does nothing
                // once this screen is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    // Left announces the current exercise name, while right announces the next
                    // one.
                    String ejercicionext = ejercicioName;
                    ttsManager.initQueue(siguiente + ejercicionext);
                }

                // Left goes to Pause_10 and right goes to Pause_11. finish() removes this screen
                // so back does not return to a stopped timer.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicionext = ejercicioNext;
                    ttsManager.initQueue(siguiente + ejercicionext);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor itself builds and shows the dialog; the countdown stays stopped
                // whichever button is pressed, except Salir, which leaves the screen.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);


                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Plain-text share of the app's store listing through the system chooser, with the
                // countdown paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn reversed while its progress falls from 100
        // towards 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, since onCountdownFinish and every voice cue pass
        // text to it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First countdown over the full length, started at once; its tick and finish logic is
        // repeated in the continuar handler.
        countDownTimer = new CountDownTimer(
                duration * 1000,
                100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 44999 ms left shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the share of time left in percent: 45000 ms / (45 * 10) = 100 at
                    // the start, and any value under 450 ms gives 0.
                    int prg = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prg);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that ran out while paused or after leaving would
                // still open Pause_11.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Loaded now so it can be shown if the user exits through Salir; the listener requests a
        // fresh ad after each one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts; isPaused and the timer are untouched, so a stopped
        // countdown still waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Close confirmation built entirely in its constructor: the X and Continuar only dismiss it,
     * while Salir leaves the exercise.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also just dismisses it.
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

                    // Opens Clase5Nivel3Entreno11 and shows the interstitial before this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                    mInterstitialAd.show();
                    // Keeps a still-pending timer callback from opening Pause_11 after the user
                    // chose to exit.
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
     * Shared end step for both timers. It plays the whistle unless "pito" is false, speaks the
     * next exercise unless "voz" is false, and then moves to Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString((R.string.pausa));
            String ejercicionext = ejercicioNext;
            ttsManager.initQueue(siguiente + ejercicionext);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate; both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Optionally, you can listen for response using an AdListener.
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
        if (mBottomBanner != null) {
            // Banner resume, pause and destroy follow the activity lifecycle.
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
        // Cancels the timer so no later tick updates views or starts Pause_11 after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request with the test device and loads it into the same interstitial; called
     * once at setup and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
