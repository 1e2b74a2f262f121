/*
 * Runs one timed exercise screen in a class workout: a 50-second countdown over a looping GIF,
 * with optional spoken cues and a whistle, and buttons to pause, resume, skip or leave. State is
 * shared through the isPaused and isCanceled flags. Every button that pauses sets isPaused, and
 * the running timer then cancels itself on its next tick. Continue builds a fresh timer from
 * timeRemaining, which each tick updates. When a timer runs out with neither flag set,
 * onCountdownFinish announces the next exercise and replaces this screen with Pause_3; the arrows
 * jump to Pause_2 or Pause_3 directly.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, set once in onCreate. Both the total timer length and the
     * progress divisor are derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped. Only the continue button clears it, and that
     * button does nothing unless this is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that no timer, old or new, can reach
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Text, asset and extra values for the current exercise. ejercicioNext is only spoken and
     * never displayed.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        ejercicioGif = "z09.gif";
        ejercicioVideo = "L-LGD9r77wg";
        ejercicioNext = getResources().getString(R.string.z10);

        final ImageView imagen;
        imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_21);

        final TextView nameTV = findViewById((R.id.titulo));

        nameTV.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // cannot be opened, the view is left without an animation.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Snapshot of the exercise fields captured for the info listener, which forwards them to
        // the detail screen under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView imagen3;
        imagen3 = findViewById(R.id.ejer2);
        imagen3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout2 = findViewById(R.id.info);
        // Opening the exercise details pauses the countdown first, so time does not run while the
        // detail screen is shown.
        layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the flags voz (spoken cues) and pito (end whistle). Each is
        // treated as on when it has never been stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds. The total timer below is 50 × 1000 = 50000 ms.
        String durationInSeconds = "50";
        duration = Integer.parseInt(durationInSeconds);

        final ImageView infoClases;

        infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown in the same way as the pause button.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases21NoEquip infoClases = new DialogInfoClases21NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView fabPlay;
        fabPlay = findViewById(R.id.continuar);
        fabPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignoring the tap while running prevents a second timer from being started
                // alongside the current one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If a pause had already cut the previous timer, this resumes it from its last
                // recorded tick. For example, a pause at 23400 ms left starts a new 23400 ms
                // timer.
                long totalTime = timeRemaining;

                // The old timer is stopped explicitly here, because clearing isPaused just above
                // would otherwise let it keep ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each timer cancels itself on its next tick, within 100 ms, once a pause
                        // or cancel flag is set, and continue cancels an older timer before a
                        // resumed one takes over.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Remaining time as a percentage of the full duration: duration × 10 =
                            // 500, so 25000 ms left gives 50, and 50000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that ran out after a pause or a skip must not advance the
                        // workout a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume cue is only queued when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        final ImageView fabPause;
        fabPause = findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer stops itself on its next tick, and timeRemaining
        // keeps the value from that tick.
        fabPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        final ImageView anterior;
        anterior = findViewById(R.id.left);
        // Going back cancels the countdown permanently and opens Pause_2. The announcement uses
        // the current exercise name, not the next one.
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;

                    ttsManager.initQueue(message + nombreEjer);
                }

                // No transition animation is used, and this activity is finished, so back
                // navigation does not return to a stale countdown.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView siguiente;
        siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set first so the timer cannot fire onCountdownFinish and start
                // Pause_3 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;

                    ttsManager.initQueue(message + nombreEjer);
                }

                // Same target as a finished countdown, but reached early and without the whistle.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView fabClose;
        fabClose = findViewById(R.id.buttonClose);
        // Closing shows the confirmation dialog and pauses. Choosing to continue in the dialog
        // does not resume the timer; the continue button has to be pressed.
        fabClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView fabShare;
        fabShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, then opens a chooser for a plain-text message.
        fabShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // The progress bar and timer text are looked up before the first timer starts, because
        // every tick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180° makes it appear to drain from the opposite side as the value
        // falls from 100 to 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the click listeners that use it have been
        // registered, but before any of those listeners can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial run of 50000 ms, ticking every 100 ms.
        long totalTime = duration * 1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Same guard as the resume timer: only a run that was never paused or cancelled
            // advances to the next screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded now so it is ready when the user leaves through the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // After an interstitial is dismissed, a new one is requested so that a later show has a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    /**
     * The GIF plays only while the activity is visible. onStop halts it to match.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It asks for confirmation through the close dialog
     * and pauses the countdown meanwhile.
     */
    @Override
    public void onBackPressed() {
        new MainActivity2.DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It resets the bar, then
     * optionally whistles and announces the next exercise before switching screens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle uses the application context rather than the activity, which is finished a
        // few lines later.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;

            ttsManager.initQueue(message + nombreEjer);
        }
        // The next step always goes to Pause_3, whether it was reached by the countdown running
        // out or by the right arrow.
        startActivity(new Intent(MainActivity2.this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device. The listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest
                .Builder()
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
     * The banner is resumed and paused alongside the activity lifecycle. The null checks cover a
     * banner view that was not found in the layout.
     */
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

    /**
     * Cancelling here stops a still-running timer from calling onCountdownFinish on a destroyed
     * activity.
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
     * Builds and shows the close-confirmation dialog in its constructor, so creating an instance
     * is enough to display it. It is not cancelable from the outside in any way that changes
     * state: only the exit button alters the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing through the X, continue, or tapping outside leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView fabClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);
            fabClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the class screen, tries to show the interstitial, and cancels the
                    // countdown. It then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog. The countdown stays paused until the play button is
            // pressed.
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a test-device request and loads it into the shared interstitial. It is called once at
     * startup and again each time an interstitial is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
