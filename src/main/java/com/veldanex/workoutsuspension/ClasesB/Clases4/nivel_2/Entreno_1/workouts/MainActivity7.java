/*
 * Runs one timed exercise of a suspension-training routine. It plays an animated GIF from assets
 * and counts down forty seconds with a number and a progress bar. When the count ends it whistles,
 * speaks the next exercise and replaces itself with Pause_8. The click handlers and timer
 * callbacks share isPaused, isCanceled and timeRemaining: halting actions only set the flags, the
 * running timer cancels itself on its next tick, and the continue button builds a fresh timer from
 * timeRemaining. Side buttons jump to Pause_7 or Pause_8, a close dialog can end the routine, and
 * banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it must stay
     * above zero.
     */
    private int duration;
    /**
     * Set by every action that halts the exercise, and read by both timers on each tick and in
     * onFinish; only the continue handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, so a timer callback still due cannot update views or
     * navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue handler restarts from this value, and it
     * stays 0 until a tick records one.
     */
    private long timeRemaining = 0;
    //----Valor_Compartido---------
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise data set in onCreate: display strings from resources, the GIF's asset file name, a
     * video id, and the next exercise's name used in voice announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is set, so the screen is never laid out in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown within one tick; it
                // stays halted after the dialog until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(MainActivity7.this);
            }
        });

        ejercicioName  = this.getResources().getString(R.string.trx_05);
        ejercicioDesc = this.getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = this.getResources().getString(R.string.trx_06);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
            try {
                // The whole GIF is read into memory from assets; if opening or reading fails, the
                // exception is swallowed and onCreate goes on with an empty view.
                final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

        // Final locals hold the exercise data that the info listener copies into its intent
        // extras.
        final String title = ejercicioName ;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Pausing first keeps the countdown stopped while the detail screen is
                        // shown; on return onStart restarts the GIF, but the timer stays stopped
                        // until continue is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", videoId);
                        startActivity(intent);
                    }
                });

        /* Valor de Var Compartida*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");


        /*AdView*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        findViewById(R.id.continuar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored unless paused, so pressing continue while the count runs cannot
                        // start a second timer.
                        if (!isPaused) return;
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Resume the countdown from the remaining time
                        long timer = timeRemaining;
                        // The old timer has normally cancelled itself through the flag check
                        // already; cancelling it here makes sure only the new one runs.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // For example, a pause at 23450 ms restarts a 23450 ms timer, which first
                        // shows 23 and a progress of 58.
                        countDownTimer = new CountDownTimer(timer, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // This flag check is how pause and exit stop a running countdown.
                                // Setting isPaused or isCanceled ends it on its next tick, up to
                                // 100 ms later, and onFinish is then skipped.
                                if (isPaused || isCanceled) {
                                    cancel();
                                    return;
                                }
                                // Integer division drops the fraction, so 23450 ms shows as 23 and
                                // the last second shows as 0.
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Calculate a tiempo de conteo regresivo actual
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                // Saved on each tick so a later pause can resume from here.
                                timeRemaining = millisUntilFinished;
                            }
                            @Override
                            public void onFinish() {
                                // A pause or exit between the last tick and the finish call must
                                // not trigger the whistle and navigation.
                                if (isPaused || isCanceled) return;
                                // Start the activity "Pause"
                                onCountdownFinish();
                            }
                        }.start();
                        // Announce resume by voice
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            // ttsManager is created later in onCreate, which has finished before
                            // any click can arrive.
                            ttsManager.initQueue(text);
                        }
                    }

                });

        // No guard against a repeat press, so pressing pause twice speaks the announcement twice;
        // the timer itself stops on its next tick.
        findViewById(R.id.pausa)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gif pause
                        gifImageView.stopAnimation();
                        // Announce pause by voice
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                        isPaused = true;
                    }
                });

        findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set so any queued callback of the running timer stops
                        // instead of navigating.
                        isPaused = true;
                        isCanceled = true;
                        // Announce the pause and this exercise by voice
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.pausa);
                            String exercise = ejercicioName;
                            // Speaks the pause string followed by this exercise's name, unlike the
                            // right button and the natural finish, which name the next one.
                            ttsManager.initQueue(text + exercise);
                        }
                        Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                        startActivity(intent);
                        // No transition animation, and finishing removes this screen, so back from
                        // Pause_7 does not return here.
                        MainActivity7.this.overridePendingTransition(0,0);
                        MainActivity7.this.finish();
                    }
                });

        findViewById(R.id.right)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same destination and announcement as a finished countdown, but without
                        // the whistle or the progress reset.
                        isPaused = true;
                        isCanceled = true;
                        // Announce the pause and the next exercise by voice
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.pausa);
                            String exercise = ejercicioNext;
                            ttsManager.initQueue(text + exercise);
                        }
                        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                        startActivity(intent);
                        MainActivity7.this.overridePendingTransition(0,0);
                        MainActivity7.this.finish();
                    }
                });

    /* Dialog Cerrar Rutina*/
        findViewById(R.id.buttonClose)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog shows itself from its constructor; isPaused keeps the
                        // countdown stopped while it is open.
                        new DialogCerrarRutina(MainActivity7.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        findViewById(R.id.buttonShare)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Sharing pauses the exercise like the other buttons, then offers the
                        // app's store listing as plain text through a chooser.
                        isPaused = true;

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));

                    }
                });


        /*Variables */
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        // The timer callbacks use textView and progressBar, so both must be set before the
        // countdown starts below.
        textView = findViewById(R.id.timer);

        /*Text-to-speech*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long timer = duration * 1000;
        // Same callbacks as the continue handler's timer; both halt through the flag check and end
        // in onCountdownFinish.
        countDownTimer = new CountDownTimer(timer, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
        /* Calculate a tiempo de conteo regresivo actual*/
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Start the activity "Pause"
                onCountdownFinish();
            }
        }.start();

        // initial InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a fresh load, so one can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });

        // First load, made once the listener is attached.
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, such as after the detail activity, without touching
        // the countdown or isPaused.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and halts the countdown while it is
        // open.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set; it resets the bar, whistles
     * if "pito" is on, announces the next exercise if "voz" is on, then hands over to Pause_8.
     */
    private void onCountdownFinish() {
        /*Start the activity "Pause"*/
        progressBar.setProgress(0);
        /*Silbato al terminar la cuenta atrás*/
        if (sharedPref.getBoolean("pito", true)) {
            // Both preference keys default to true when they have not been saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        /*Anunciar la pausa y el siguiente ejercicio*/
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(text + exercise);
        }
        /* Ir al activity Pause_8*/
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        MainActivity7.this.overridePendingTransition(0,0);
        // Finishing keeps back navigation from returning to a completed exercise.
        MainActivity7.this.finish();
    }


    /* Implementar Google_Admod */
    private void setUpBottomBanner(){
        // The banner request is built once; lifecycle calls then pause, resume and destroy the
        // view.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check covers calls that arrive before the banner view is found in onCreate.
        if (mBottomBanner != null){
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
        // Cancelling here stops timer callbacks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Every interstitial load, first or after a close, uses the same test-device request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*clase interna al MainActivity => Dialog CerrarRutina*/
    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor, which builds, wires and shows the dialog; instances
         * hold no state.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; isPaused stays true, so the
            // countdown needs the continue button.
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
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so the routine's list screen starts fresh on a cleared stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    // Set after leaving, so a timer callback still due neither navigates nor
                    // updates views.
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



}
