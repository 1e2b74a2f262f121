/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, counts 45 seconds down on a text view and a progress bar, and
 * when time runs out moves on to the next pause screen. Click handlers and timer callbacks share
 * the isPaused and isCanceled flags and timeRemaining. A running timer cancels itself on its next
 * tick once either flag is set, and the continue button builds a fresh timer from the last
 * remaining time. Spoken cues go through the TTS manager when the "voz" preference is on, and a
 * whistle plays at the end when "pito" is on; both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

        /**
         * Exercise data set once in onCreate; the title, description, GIF and video values are
         * passed on to the detail screen.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;

        private SharedPreferences sharedPref;
        /**
         * Exercise length in seconds; it drives both the initial timer length and the progress
         * scaling.
         */
        private int duration;
        private TTSManager ttsManager = null;
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Set by every handler that stops or leaves the exercise; the timer callbacks read it to
         * stop themselves, and the continue button clears it.
         */
        private boolean isPaused = false;
        private CountDownTimer timer;
        /**
         * Set only when the screen is being left, so a timer callback that arrives late cannot run
         * onCountdownFinish and open a second screen.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last accepted tick; the continue button restarts the countdown
         * from this value.
         */
        private long timeRemaining = 0;
        private GifImageView gifImageView;
        private AdView mBottomBanner;
        /**
         * Passed to the ad request builder to mark requests from that device as test requests.
         */
        public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Locks the screen to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the info dialog pauses the animation and the countdown; the timer
                    // cancels on its next tick because isPaused is now true.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClases5Nivel2Entreno5 dialog = new DialogInfoClases5Nivel2Entreno5(MainActivity10.this);
                }
            });

            ejercicioName = getResources().getString(R.string.trx_08);
            ejercicioDesc = getResources().getString(R.string.trx_08);
            ejercicioGif = "trx_08.gif";
            ejercicioVideo = "puC1GZkIyxA";
            ejercicioNext = getResources().getString(R.string.trx_09);

            ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
            TextView tituloView = (TextView) findViewById(R.id.titulo);
            tituloView.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // Reads the whole GIF asset into a byte array, because the GIF view is fed raw bytes
            // rather than a resource id.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {}

            // Final copies, so the anonymous click listener below can capture the current values.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;

            ImageView imageViewEjer10 = (ImageView) findViewById(R.id.ejer10);
            imageViewEjer10.setImageResource(R.drawable.ic_tool_8);

            LinearLayout mButton = (LinearLayout) findViewById(R.id.info);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pauses before leaving for the detail screen, so the countdown keeps its
                    // remaining time and does not finish in the background.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);
                    i.putExtra("titulo", titu);
                    i.putExtra("desc", des);
                    i.putExtra("gif", g);
                    i.putExtra("video", v);
                    startActivity(i);
                }
            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Fixed at 45 seconds; the countdown below starts at 45 × 1000 = 45000 ms.
            duration = Integer.parseInt("45");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            ImageView mButton2 = (ImageView) findViewById(R.id.continuar);
            mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resuming only makes sense after a pause, so a click while the timer is
                    // running is ignored.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Cancels any earlier timer so that only one countdown updates the views.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Restarts from the saved time. For example, pausing at 30412 ms resumes with
                    // 30 shown and progress 30412 / 450 = 67.
                    timer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Scales the time to 0–100: duration × 10 = 450, so 45000 ms gives
                                // 100, 22500 gives 50 and 0 gives 0.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                // Saved on every accepted tick, so a pause keeps the last value
                                // that was on screen.
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Skips moving to the next screen when the countdown ended after a
                            // pause or a screen change.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    };
                    timer.start();

                    // Spoken cue for resuming; the "voz" preference defaults to true when unset.
                    if (sharedPref.getBoolean("voz", true)) {
                        String voz = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(voz);
                    }
                }
            });

            ImageView mButton3 = (ImageView) findViewById(R.id.pausa);
            mButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String voz = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(voz);
                    }
                    // The flag alone stops the countdown: the next tick sees isPaused and cancels
                    // the timer, and timeRemaining keeps its last value for the continue button.
                    isPaused = true;
                }
            });

            ImageView mButtonLeft = (ImageView) findViewById(R.id.left);
            mButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set before leaving, so the running timer neither updates the
                    // views nor triggers onCountdownFinish.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String pauseString = getResources().getString(R.string.pausa);
                        String ejercicioActual = ejercicioName;
                        ttsManager.initQueue(pauseString + ejercicioActual);
                    }
                    // The left button goes to Pause_10 and the right button, like a finished
                    // countdown, goes to Pause_11.
                    Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                    startActivity(intent);
                    // Passing 0 for both animations switches off the transition, so the screens
                    // swap instantly.
                    overridePendingTransition(0, 0);
                    // Ends this screen so it is not left on the back stack behind the pause
                    // screen.
                    finish();
                }
            });

            ImageView mButtonRight = (ImageView) findViewById(R.id.right);
            mButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String pauseString = getResources().getString(R.string.pausa);
                        String next = ejercicioNext;
                        ttsManager.initQueue(pauseString + next);
                    }
                    Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView mButton4 = (ImageView) findViewById(R.id.buttonClose);
            mButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button shows the same exit dialog as the back key and pauses the
                    // exercise while it is open.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
            mButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating the bar by 180 degrees makes it fill and empty from the opposite side.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            // The TTS manager is created here, before the first countdown starts; every handler
            // that speaks uses this instance.
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // Converts seconds to milliseconds for the timer; 45 becomes 45000.
            long duracion = duration * 1000;
            // The first countdown uses the full length and ticks every 100 ms. Its callbacks match
            // the ones rebuilt by the continue button.
            timer = new CountDownTimer(duracion, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Whole seconds, truncated: 44999 ms shows as 44.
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
            timer.start();
        }

        @Override
        protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. This does not resume the
        // countdown, which needs the continue button.
        gifImageView.startAnimation();}

        @Override
        protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer state is unchanged.
        gifImageView.stopAnimation();}

    @Override
    public void onBackPressed() {
        // Overrides the default back action: instead of closing the screen, back shows the exit
        // dialog and pauses the exercise.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog straight from the constructor, so creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, as the close and continue
            // buttons do; the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mButton = dialog.findViewById(R.id.buttonCerrar);
            Button mButton2 = dialog.findViewById(R.id.buttonSalir);
            Button mButton3 = dialog.findViewById(R.id.buttonContinuar);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before leaving, so no timer callback can
                    // navigate afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this activity and the activities below it in the same task, then
                    // opens the workout screen as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                }
            });
            mButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer onFinish that passed the pause and cancel checks. It resets the
     * bar, plays the optional whistle and spoken cue, then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pauseString = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pauseString + next);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // Builds an ad request that flags the device id as a test device and loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Stops any countdown still running, so it cannot tick against a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
