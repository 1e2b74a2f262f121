/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's name and an
 * animation loaded from assets, counts down 35 seconds with a number and a progress bar, and then
 * opens the next pause screen. Every click handler shares two flags, isPaused and isCanceled, to
 * steer the countdown: a tick that sees either flag cancels the timer, and the resume button
 * builds a fresh timer from the last remaining time stored by the ticks. Spoken cues and a whistle
 * follow the "voz" and "pito" preferences, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioGif;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isCanceled = false;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the latest active tick. The resume button restarts from this value,
     * so it is the only countdown state that survives a pause.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. Ticks divide by duration * 10 to turn the remaining milliseconds
     * into a value from 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request built in this class as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioVideo;
    /**
     * Name of the following exercise, spoken before moving on to Pause_8.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog freezes the animation and sets isPaused, so the next tick
        // cancels the running countdown; only the resume button restarts it.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity7.this);


            }
        });

// THIS CONFIGURATION IS FOR BUTTON INFO
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before being handed to the view. If it cannot be
            // opened, the exception is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);




        // Opening the detail screen pauses the countdown the same way the info button does, and
        // passes the exercise's name, description, animation file and video id as extras.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed literal, so the exercise always lasts 35 seconds and the first timer
        // below gets 35000 ms.
        duration = Integer.parseInt("35");


        //AdView
        // Bottom Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the countdown is running is ignored, so it is not restarted from the
                // last stored time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long msFuture = timeRemaining;
                // The old timer usually cancels itself on its first tick after the pause;
                // cancelling it here also covers the case where no tick ran since then.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(msFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that arrives while paused or canceled stops this timer, and
                            // timeRemaining keeps the value from the last active tick.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A finish that arrives after a pause or exit does nothing, so the screen
                        // does not move on by itself.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
// VOICE


                if (sharedPref.getBoolean("voz", true)) {
                    String displaytext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(displaytext);
                }
// END VOICE

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the animation and the flag change here; the timer itself is stopped by its
                // next tick, at most 100 ms later.
                gifImageView.stopAnimation();
// VOICE

                if (sharedPref.getBoolean("voz", true)) {
                    String displaytext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(displaytext);
                }

// END VOICE
                isPaused = true;


            }
        });

        // Goes back to the previous pause screen. Both flags are set so any tick or finish still
        // queued on the old timer does nothing before finish() closes this activity.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
// VOICE

                if (sharedPref.getBoolean("voz", true)) {
                    String displaytext = getResources().getString(R.string.pausa);
                    String displaytext2 = ejercicioName;
                    ttsManager.initQueue(displaytext+displaytext2);
                }

// END VOICE

                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // Disables the transition animation so the switch between exercise and pause
                // screens looks instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips ahead to the next pause screen, announcing the next exercise's name exactly as a
        // finished countdown does.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
// VOICE

                if (sharedPref.getBoolean("voz", true)) {
                    String displaytext = getResources().getString(R.string.pausa);
                    String displaytext2 = ejercicioNext;
                    ttsManager.initQueue(displaytext+displaytext2);
                }

// END VOICE

                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirm dialog only pauses the countdown; leaving happens only through its
                // exit button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, since the chooser covers this screen and the
                // user resumes with the resume button.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String strAppLink = "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


// TIMER AND PROGRESSBAR

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before onCreate returns, so the click listeners above that use it find it
        // initialized.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long msFuture = (long) duration * 1000;
        // Same tick and finish logic as the resume timer, started at the full 35000 ms with a tick
        // every 100 ms.
        countDownTimer = new CountDownTimer(msFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // INTERS

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so another one loads for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });





        // First load, so an ad can be ready when the user leaves through the exit button.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation runs only while the activity is visible; the countdown is not tied to these
        // two callbacks.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly; it pauses the exercise and asks through the confirm dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Reached only from an uninterrupted onFinish. It empties the bar, plays the whistle and
     * announces the next exercise when their preferences are on (both default to on), then
     * replaces this screen with Pause_8 just as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // VOICE

        if (sharedPref.getBoolean("voz", true)) {
            String displaytext = getResources().getString(R.string.pausa);
            String displaytext2 = ejercicioNext;
            ttsManager.initQueue(displaytext+displaytext2);
        }

// END VOICE


        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Builds and shows the dialog entirely in its constructor; callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves the exercise paused, as do the
            // close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                    ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                    Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                    Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                    buttonCerrar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    buttonSalir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Exit opens the plan screen and then calls show() on the
                            // interstitial, whether or not a load has completed.
                            startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                            mInterstitialAd.show();
                            // The countdown is stopped and this screen closes, so back does not return to it.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    });

                    buttonContinuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only closes the dialog; the countdown stays paused until the resume
                            // button is tapped.
                            dialog.dismiss();
                        }
                    });


                    dialog.show();


        }


    }
    // ADMOB
    private void setUpBottomBanner() {
        // The banner loads once here; its listener callbacks are empty, so load and close events
        // have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();

        // The null checks cover lifecycle calls that may come before the banner view is looked up
        // in onCreate.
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
        // Cancelling here stops ticks from updating views of an activity that is being destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // END ADMOB
    // INTERS
    private void requestNewInterstitial() {
        // Builds a request marked with the same test device as the banner and starts loading the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
