/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from the
 * assets and a 25-second countdown that updates a text label and a rotated progress bar every 100
 * ms. Pause, continue, close, back and info share the isPaused, isCanceled and timeRemaining
 * fields: pausing only sets a flag, the next tick cancels the timer, and continuing builds a fresh
 * timer from the saved time. When the count reaches zero, onCountdownFinish resets the display
 * and, depending on two preference switches, plays a whistle and speaks an end phrase. Banner and
 * interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share, back and left controls; every tick reads it, and the
     * timer cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good. Like isPaused it stops the ticks and suppresses
     * onFinish, but the continue button clears it again.
     */
    private boolean isCanceled = false;
    // last known timer value
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the divisor that turns
     * milliseconds left into a percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    // Test device id for ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The four exercise values are fixed in onCreate and forwarded to the detail screen by the
     * info panel; the name is also spoken when moving to the pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock the screen orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.est_59);
        ejercicioDesc = getResources().getString(R.string.Desc_est_59);
        ejercicioGif = "est_59.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // The shared layout has slots ejer8 to ejer15 that this exercise does not use, so each is
        // set to GONE and takes no space.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);


        ImageView imagen1 = findViewById(R.id.image);
        imagen1.setImageResource(R.drawable.est_clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before the view gets it; if the asset cannot be
        // opened, the view is left without an animation and setup carries on.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // Final copies let the anonymous listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the details stops the GIF and pauses the countdown through the flag; nothing
        // resumes it on return, so the user has to press continue.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        ImageView imagen7 = findViewById(R.id.ejer7);
        imagen7.setImageResource(R.drawable.ic_tool_8);

        // The default preferences hold the "voz" and "pito" switches read by the buttons and by
        // onCountdownFinish; both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // exercise duration in seconds
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        final ImageView imageViewContinue = (ImageView) findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the screen is paused and time is left.
                // onCountdownFinish sets timeRemaining to 0, so a finished exercise cannot be
                // restarted this way.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue the timer from the last known value
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer, so progress stays a percentage of
                        // the full duration, not of the time that was left at resume.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String res =  getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(res);
                    }


            }
        });

        final ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. The running timer sees it on its next tick, at most
                // 100 ms later, and cancels itself; timeRemaining keeps the value from the last
                // live tick, ready for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String res =  getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(res);
                    }

                isPaused = true;
            }
        });

        final ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finishing, so a tick or onFinish that is still pending
                // does nothing. The spoken text joins the pause string directly to the exercise
                // name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String res =  getResources().getString(R.string.pausa) + ejercicioName;
                        ttsManager.initQueue(res);
                    }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Passing zero for both resources removes the screen transition; finish takes this
                // screen off the back stack, so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();


            }
        });

        final ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        // This screen offers no move to a next exercise.
        imageViewRight.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused while
                // it is open.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser; the flag pauses the countdown while
                // the chooser is open.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // initialize the TTS engine
        ttsManager = new TTSManager();
        // The listeners above call initQueue on this manager. They can only run after onCreate
        // returns, and by then the manager is set.
        ttsManager.init(MainActivity15.this);

        // timer for fitness program loop
        long mills = duration * 1000; // milliseconds

        // While running, each tick shows whole seconds left and the percent left. With duration 25
        // the divisor is 250: at 25,000 ms the bar shows 100, and at 12,500 ms the label shows 12
        // and the bar shows 50. The value is also saved for continue.
        countDownTimer = new CountDownTimer(mills, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // remaining time in percent
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // If the screen was paused or left, the end-of-exercise sound and speech are
                // skipped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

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
        // The GIF runs only while the screen is visible; onStart starts it again without checking
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the same confirmation as the close button instead of leaving at once, and it
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the exit confirmation from its constructor; the object itself is not kept.
     * Its close and continue buttons only dismiss it, and its exit button leaves the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key also dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class screen, shows the interstitial and marks the countdown
                    // canceled before finishing, so no late tick touches the views.
                    startActivity(new Intent(getApplicationContext(), Clase5Activity.class));

                    mInterstitialAd.show();

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            // Continuing only dismisses the dialog; the countdown stays paused until the continue
            // icon is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();


                }
            });


            dialog.show();
        }

    }

    /**
     * Runs only from onFinish of a timer that is still live. Zeroing timeRemaining is what stops
     * the continue button afterwards.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle is governed by "pito" and the spoken end by "voz"; each is independent and
        // defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String res =  getResources().getString(R.string.end);
                ttsManager.initQueue(res);
            }
    }


    /**
     * Each load uses a fresh request that names the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The banner request is built the same way as the interstitial one; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Listen to ad requests
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    // Lifecycle

    @Override
    public void onResume() {
        // Banner playback follows the activity lifecycle; the null check covers the case where the
        // banner was never found.
        super.onResume();

        // Resume BottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pause Bottom Banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any live timer from calling back into views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy Bottom Banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
