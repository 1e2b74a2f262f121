/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF, counts down 35
 * seconds on a label and a progress bar, and moves to a pause screen when time runs out or the
 * user skips. The countdown and every control share the isPaused and isCanceled flags. The timer
 * reads them on each tick and cancels itself, while timeRemaining records how far it got so the
 * resume control can start a fresh timer from that point. Spoken cues and a whistle are each gated
 * by a preference, and a banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Default preferences: the "voz" key gates every spoken cue and "pito" gates the end whistle,
     * and both count as on when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, used both for the total countdown and as the base of the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Any control that halts the exercise sets this, and the running timer cancels itself on its
     * next tick once it is true; only the continuar control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer aCounter;
    /**
     * Set when the screen is being left, so neither a pending tick nor onFinish can navigate a
     * second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds last reported by onTick, used as the length of the timer started on resume; it
     * stays 0 if a pause comes before the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif,
            ejercicioNext;
    /**
     * Registered as a test device on both ad requests built below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The countdown only halts here; the info dialog opens with the exercise frozen,
                // and play resumes only through the continuar control.
                isPaused = true;

                DialogInfoClases6Nivel1Entreno15 dialogInfoClases = new DialogInfoClases6Nivel1Entreno15(MainActivity3.this);

            }

        });

        /**
         * Here is the data of this workout
         */

        ejercicioName = getResources().getString(R.string.trx_17);
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        ejercicioVideo = "bbwHnc35guY";
        ejercicioNext = getResources().getString(R.string.trx_07);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory because GifImageView is fed raw bytes; on
        // IOException no animation is set and setup carries on.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final local copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity3.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });


        /**
         * The rest of the settings for the workout
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acting only while paused keeps a tap during a running countdown from starting a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so two timers never tick and write
                // timeRemaining together.
                if (aCounter != null) {
                    aCounter.cancel();
                }
                // Restarts from the saved remainder with a 100 ms tick; the flags were cleared
                // just above so this timer's first tick does not cancel it.
                aCounter = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down from 100: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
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
                aCounter.start();

                // ttsManager is assigned later in onCreate, but before any click can arrive, so it
                // is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String strPhrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strPhrase);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String strPhrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strPhrase);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the current timer and also makes its onFinish return
                // without navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aPhrase = getResources().getString(R.string.pausa);
                    String bPhrase = ejercicioName;
                    ttsManager.initQueue(aPhrase + bPhrase);
                }

                // Skipping back opens Pause_3 with no transition animation, and finish removes
                // this screen from the back stack.
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the left control but announces the next exercise and moves to Pause_4,
                // the same screen the natural end of the countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aPhrase = getResources().getString(R.string.pausa);
                    String bPhrase = ejercicioNext;
                    ttsManager.initQueue(aPhrase + bPhrase);
                }

                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the unused reference is enough;
                // the exercise is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // CCW 180 degrees
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed in int before widening to long.
        long durationMS = duration * 1000;

        // Same tick and finish logic as the resume timer in the continuar listener; a change to
        // one belongs in both.
        CountDownTimer counter = new CountDownTimer(durationMS, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division, so 34999 ms shows 34 and the label reads 0 during the
                    // final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reached its end after a pause or skip does nothing, so navigation
                // happens once.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        counter.start();
        // Kept so the continuar listener and onDestroy can cancel whichever timer is current.
        aCounter = counter;

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        boolean isLoaded = mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a later exit has one
        // loading again.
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
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the exercise and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog entirely in its constructor; instances keep no
     * state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Exit opens the class screen, shows the interstitial, marks the screen
                    // cancelled so no timer callback navigates, then closes the dialog and this
                    // activity.
                    final Intent it = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(it);

                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only dismisses; isPaused stays true, so the countdown restarts only when the
                    // continuar control on the screen is tapped.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set: it empties the bar, plays the
     * whistle and speaks the pause phrase plus the next exercise name if enabled, then opens
     * Pause_4 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String aPhrase = getResources().getString(R.string.pausa);
            String bPhrase = ejercicioNext;
            ttsManager.initQueue(aPhrase + bPhrase);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }

    /**
     * Loads the bottom banner with the test device added; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().
                addTestDevice(MainActivity3.DEVICE_ID).
                build();
        mBottomBanner.loadAd(request);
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
            mBottomBanner.resume();
        }
    }

    /**
     * The banner is paused and resumed with the activity; the countdown is not touched here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the current timer stops any further tick or finish callback after the screen
        // is destroyed.
        super.onDestroy();
        if (aCounter != null) {
            aCounter.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used for the first load in onCreate and again after every close, each time with the test
     * device added.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        mInterstitialAd.loadAd(adRequest);
    }
}
