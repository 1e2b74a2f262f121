/*
 * Runs one timed exercise step of a workout: it shows the exercise's GIF and title, counts down 35
 * seconds on a progress bar and text view, and then moves on to the Pause_10 screen. Every button
 * handler and both CountDownTimer callbacks share the isPaused and isCanceled flags. Setting
 * either flag makes the next tick cancel the timer and keeps onFinish from navigating. Continue
 * builds a fresh timer from timeRemaining, the last value a tick saved. Spoken prompts go through
 * TTSManager when the "voz" preference is on, and a bottom banner and an interstitial ad load
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; it sets the initial timer length and is the divisor base that
     * turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by pause, info, detail, share, close and back; the running timer cancels itself on its
     * next tick once this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, dialog exit) so a pending onFinish cannot
     * start a second navigation to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; starts at 0 and is the
     * length of the timer continue creates.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and raises isPaused before the info dialog opens, so the countdown
                // halts within one 100 ms tick while the dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases5Nivel3Entreno14(MainActivity9.this);

            }
        });


        // The current exercise's title, description, asset GIF and video id, plus the next
        // exercise's name, which the right button and onCountdownFinish speak.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z38);


        ImageView banner =(ImageView)  findViewById(R.id.image);
        banner.setImageResource((R.drawable.clases_05));


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Read the file into a byte array
        byte[] bytes;
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened the exception is swallowed and the screen runs with no animation.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Set the Bytes
            gifImageView.setBytes(bytes);
            // Start the Animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies captured by the detail listener, which passes them as the "titulo", "desc",
        // "gif" and "video" extras to DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer9 =(ImageView)  findViewById(R.id.ejer9);
        ejer9.setImageResource((R.drawable.ic_tool_8));

        LinearLayout buttonDetail = (LinearLayout) findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds by parsing this constant string.
        String Time = "35";
        duration = Integer.parseInt(Time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        setUpBottomBanner();
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, so pressing continue while the timer runs cannot
                // start a second, parallel countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                long milisUntilFinished = timeRemaining;
                // Any old timer is cancelled before it is replaced, so only one timer's ticks
                // write to the text view and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0 to 100 value: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            Integer mSecond =  (int)(millisUntilFinished / (duration * 10)) ;
                            progressBar.setProgress(mSecond);
                            timeRemaining = millisUntilFinished;
                        } else
                        {
                            // A tick that sees either flag set cancels this timer, which is how
                            // pause takes effect without the pause button touching the timer.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                Boolean isSwitchOn = sharedPref.getBoolean("voz",true);

                if (isSwitchOn) {

                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF; the timer is stopped on its next
                // tick, and timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                Boolean isSwitchOn = sharedPref.getBoolean("voz",true);

                if (isSwitchOn) {

                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the current timer cancels itself and its onFinish does
                // nothing after this screen hands off to Pause_9.
                isCanceled=true;



                Boolean isSwitchOn = sharedPref.getBoolean("voz",true);

                if (isSwitchOn) {

                    String speech = getResources().getString(R.string.pausa) + (ejercicioName);
                    ttsManager.initQueue(speech);
                }

                Intent intent1 = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);

                // finish removes this step from the back stack, so back from the pause screen does
                // not return here.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward goes to the same Pause_10 screen the countdown reaches on its
                // own, and speaks the next exercise's name the same way onCountdownFinish does.
                isCanceled=true;


                Boolean isSwitchOn = sharedPref.getBoolean("voz",true);

                if (isSwitchOn) {

                    String speech = getResources().getString(R.string.pausa) + (ejercicioNext);
                    ttsManager.initQueue(speech);
                }

                Intent intent1 = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog is shown while the timer keeps running; isPaused, set just
                // after, stops it on the next tick.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                // Sharing pauses the workout and opens the system chooser with a plain-text link
                // to the app's store page.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as its value drops toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds gives a 35000 ms timer ticking every 100 ms.
        long milisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(milisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    Integer mSecond =  (int)(millisUntilFinished / (duration * 10)) ;
                    progressBar.setProgress(mSecond);
                    timeRemaining = millisUntilFinished;
                } else
                {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that runs out while paused or canceled must not move the user on; only
                // an unpaused finish calls onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();




        // The interstitial is created and loaded up front so it can be shown when the user exits
        // through the close dialog; after each close another ad is requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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

        // Restarts the GIF whenever the activity becomes visible again, and onStop stops it while
        // hidden.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }




    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it opens the same close dialog as
        // the close button and pauses the countdown.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }


    /**
     * Sets the bar to 0, because the last tick can leave it above 0, then plays the whistle if
     * "pito" is on, speaks the next exercise if "voz" is on, and replaces this screen with
     * Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        Boolean isSwitchOn = sharedPref.getBoolean("pito",true);
        if (isSwitchOn) {
            Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }

        Boolean isSwitchOn2 = sharedPref.getBoolean("voz",true);

        if (isSwitchOn2) {

            String speech = getResources().getString(R.string.pausa) + (ejercicioNext);
            ttsManager.initQueue(speech);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }



    /**
     * Loads the bottom banner with the constant test-device id attached to the request; the
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = null;

        adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not keep working while the
        // screen is in the background.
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
        // Cancelling here stops a timer still running when the activity is destroyed from
        // delivering ticks or an onFinish that would start Pause_10 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * all a caller does; the X and continue buttons only dismiss it and leave isPaused set, so the
     * user must press continue to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonOK = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonContinuar);



            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens the plan screen, shows the interstitial, marks the countdown
                    // canceled and finishes this step.
                    Intent intent1 = new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class);
                    startActivity(intent1);
                    mInterstitialAd.show();

                    // isCanceled stops the countdown, then the dialog is dismissed and this
                    // activity finishes.
                    isCanceled=true;

                    dialog.dismiss();
                    finish();
                }
            });




            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Builds a request with the same test-device id as the banner and starts loading the next
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
