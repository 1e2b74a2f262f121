/*
 * Runs one timed exercise screen of a class routine. It shows the exercise title, a GIF read from
 * the app assets, a 45-second countdown with a progress bar, and banner and interstitial ads. The
 * buttons and the countdown share the isPaused and isCanceled flags: buttons set them, each timer
 * tick checks them and cancels its own timer, and the continue button builds a new timer from
 * timeRemaining. When the countdown ends, or next or previous is tapped, the screen speaks a
 * prompt if voice is on, opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds: the timer runs for duration * 1000 milliseconds, and the
     * progress math divides by duration * 10.
     */
    private int duration;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Counter
    private boolean isPaused = false;
    /**
     * Only the latest timer is kept here: continue cancels the previous one before replacing it,
     * and onDestroy cancels whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through previous, next or the dialog's exit button. Like
     * isPaused, it makes ticks cancel the timer and makes onFinish skip the move to the pause
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count written by a running tick; continue restarts from it. It stays 0
     * until the first tick runs, so a timer rebuilt before then starts at zero.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Ejercicio Name and Description
        ejercicioName = getResources().getString(R.string.z16);
        ejercicioDesc = getResources().getString(R.string.Desc_z16);
        ejercicioGif = "z16.gif";
        ejercicioVideo = "Nevs3w-r_bs";
        ejercicioNext = getResources().getString(R.string.z20);

        //Ejercicio Image
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_09);

        //Ejercicio TextView
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //Ejercicio GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view. If the asset
        // cannot be opened or read, no animation is set and onCreate carries on.
        InputStream gifString = null;
        try {
            gifString = this.getAssets().open(ejercicioGif);
            byte[] gifByte = IOUtils.toByteArray(gifString);
            gifImageView.setBytes(gifByte);
            gifImageView.startAnimation();
        } catch (IOException e) //Catching Exceptions
        {

        }

        // Ejercicio Is Used Tool
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        imageView = findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_tool_8);


        //Button Description
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen only sets isPaused. The next tick then cancels the
                // countdown, and the user must tap continue to resume it.
                isPaused = true;
                Intent i = new Intent(MainActivity11.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Voz on/off
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Ejercicio duration
        duration = Integer.parseInt("45");

        //Button Info
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9NoEquip(MainActivity11.this);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Button continue
        ImageView pButton = findViewById(R.id.continuar);
        pButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless a pause is in effect, so it cannot start a second
                // timer alongside one that is still running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared together with isPaused, because ticks of the new timer stop as soon as
                // either flag is true.
                isCanceled = false;
                // A new timer is built from the saved remaining time once the earlier one is
                // cancelled.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same tick logic as the first timer, so pausing and resuming behave
                            // alike however many times the user does it.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //save the time remaining
                        } else {
                            cancel(); //cancel the CountDownTimer if the activity is paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this listener only runs after
                    // onCreate returns, so the field is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });


        //Button pausa
        ImageView stopButton = findViewById(R.id.pausa);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag alone stops the countdown: the running timer cancels itself on its next
                // tick, and timeRemaining keeps the last value for continue.
                isPaused = true;
            }
        });


        //Button Ejercicio Anterior
        ImageView prevButton = findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving so that neither a pending tick nor onFinish of
                // the old timer can start a second pause screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity11.this.ejercicioName;
                    // Speaks the pause prompt followed by this exercise's own name. The next
                    // button and a natural finish use ejercicioNext instead.
                    ttsManager.initQueue(text + ejercicioName);
                }

                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(i);

                // Switches screens with no animation. finish() removes this screen, so back from
                // the pause screen does not return here.
                overridePendingTransition(0, 0);

                finish();
            }
        });


        //Button Ejercicio Siguiente
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity11.this.ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNext);
                }

                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(i);

                overridePendingTransition(0, 0);

                finish();
            }
        });



        //Button Cerrar Rutina
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button works like the back key: it shows the exit dialog and pauses
                // the countdown while the dialog is open.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Button Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views and ttsManager must be assigned before the timer below starts, because
        // onTick writes to textView and progressBar, and onCountdownFinish uses ttsManager.
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it is displayed reversed from its normal
        // orientation.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Audio
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        //Counter
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the full duration left: with duration 45 the divisor is 450,
                    // so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //save the time remaining
                } else {
                    // A paused or cancelled screen stops its own timer here, so pausing takes
                    // effect on the next tick rather than immediately.
                    cancel(); //cancel the CountDownTimer if the activity is paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // A timer that runs out while paused or cancelled must not move on to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Ads Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested, so a later exit can show a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Initial load, so an ad may be ready by the time the exit button in the dialog calls
        // show().
        requestNewInterstitial();
    }

    //Gif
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

    //Close
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of finishing, back opens the exit dialog
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Sound
    private void onCountdownFinish() {
        // The last tick may have left the bar above zero, so it is cleared explicitly when time
        // runs out.
        progressBar.setProgress(0);

        ///Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity11.this.ejercicioNext;
            ttsManager.initQueue(text + ejercicioNext);
        }
        //ir a pausa
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    //Ads
    private void setUpBottomBanner() {
        // Criteria for Ad Request
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load Ads
        mBottomBanner.loadAd(bottomBannerAdRequest);

        // Listener to Listen Events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Ads
    @Override
    public void onResume() {
        super.onResume();
        // Guards the banner calls in case the view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Ads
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
        // Stops the current timer so it does not keep calling back after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog Close
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog entirely in this constructor. Callers create it and
         * drop the reference, and a dialog opened from anywhere leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. isPaused stays true, so the
            // countdown remains stopped until the continue button is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the class overview and shows the interstitial, then sets isCanceled so
                    // no leftover timer callback can open a pause screen before this screen
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Used both for the first load and for each reload after an interstitial is closed, with the
     * same test-device rule as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
