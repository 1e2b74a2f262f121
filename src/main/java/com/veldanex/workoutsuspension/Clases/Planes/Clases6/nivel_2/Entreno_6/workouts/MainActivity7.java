/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown with a draining progress bar. Button handlers and the
 * countdown share two flags, isPaused and isCanceled; handlers only set them, and the running
 * timer cancels itself on its next tick. Meanwhile timeRemaining keeps the last ticked value, so
 * Continue can start a fresh timer from there. When the countdown ends, or the user steps back or
 * forward, the activity may speak a cue, opens a pause screen (Pause_7 back, Pause_8 forward) and
 * finishes. A bottom banner and an interstitial are loaded as well; the interstitial is shown only
 * when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    // Exercise details
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicioNext;

    // Exercise components
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the handlers that speak run only after onCreate returns,
     * so it is set by then.
     */
    private TTSManager ttsManager = null;

    // Preference
    private SharedPreferences sharedPref ;

    // Exercise conditions
    private boolean isPaused = false;
    /**
     * The current timer; Continue replaces it with a new one, and onDestroy cancels whichever one
     * is held last.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue uses it as the length of
     * the resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Length of the step in seconds; it also scales the progress value, so it must not be zero.
     */
    private int duration;

    // Interstitial ad
    private InterstitialAd mInterstitialAd;

    // Banner ad
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Content view
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog info button
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the step; the running timer sees isPaused on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
               isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(MainActivity7.this);
            }
        });

        //Exercise info
        ejercicioName= this.getResources().getString(R.string.z15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = this.getResources().getString(R.string.z78);

        //Set exercise image and title info to view
        ImageView img;
        img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Load, set and play exercise GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it cannot be read, the exception is ignored
            // and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, captured by the info listener below and passed as extras to the detail
        // screen.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifImageName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //Dialog info buttons
        img = (ImageView) findViewById(R.id.ejer7);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout lt = (LinearLayout) findViewById(R.id.info);
        lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifImageName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Shared preference init - Get voice instruction preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Counter time
        String value = "40";
        // Parses to 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt(value);

        //Banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Button continue
        img = (ImageView) findViewById(R.id.continuar);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while already running do nothing, so repeated presses never start a second
                // timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value; for example, pausing with 23450 ms left
                // starts a new 23450 ms timer.
                long durationMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press of continue starts a new timer and cancels the older one first.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer stops itself here rather than in the handlers, so a pause
                        // takes effect within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows as 39 and the final
                            // second shows as 0.
                            long secondsUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsUntilFinished));

                            // With duration 40 the divisor is 400, so the range 40000 to 0 ms maps
                            // to 100 to 0; 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or a step change must not also open
                        // Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is on unless the "voz" preference was stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String ms1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ms1);}
            }
        });

        //Button pause
        img = (ImageView) findViewById(R.id.pausa);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String ms2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ms2);}

                // Only sets the flag; the timer cancels on its next tick and timeRemaining keeps
                // the value from the tick before.
                isPaused = true;
            }
        });

        //Button previous step
        img = (ImageView) findViewById(R.id.left);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer neither ticks on nor calls
                // onCountdownFinish after the activity moves to the previous pause screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ms2 = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(ms2 + next);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero resources switch screens without a transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button next step
        img = (ImageView) findViewById(R.id.right);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ms3 = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(ms3 + next);
                }

                // Same destination as a natural end of the countdown in onCountdownFinish.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button close exercise
        img = (ImageView) findViewById(R.id.buttonClose);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The step stays paused however the dialog is dismissed, so the user must press
                // Continue to resume.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button share app
        img = (ImageView) findViewById(R.id.buttonShare);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent,"Share with");
                startActivity(shareIntent);
            }
        });

        //Progress bar set up
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as progress falls from 100 to 0 the fill
        // shrinks from the opposite end.
        progressBar.setRotation(180);

        //TextView init
        textView = findViewById(R.id.timer);

        //TTS set up
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer start
        long durationMillis = duration * 1000;

        // The first timer uses the same callbacks as the one Continue creates, but starts from the
        // full duration in milliseconds.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));

                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so another one can load for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load now, so an ad may be ready by the time the close dialog calls
        // show.
        requestNewInterstitial();
    }

    @Override protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example back from the
        // detail or share screens; the countdown stays paused until Continue.
        gifImageView.startAnimation();

    }

    @Override protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same close dialog and pauses, as the close button
     * does.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Button close exercise dialog
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can also dismiss it, which likewise leaves the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; neither clears isPaused.
            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the plan screen, shows the interstitial and marks the countdown
                    // cancelled so it stops on its next tick; then the dialog is dismissed and this
                    // activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class ));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //Exercise finish activities
    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is emptied explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference was stored as false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());}

        if(sharedPref.getBoolean("voz", true)) {
            String ms3 = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(ms3 + next);
        }
        // Natural completion always moves forward to Pause_8, then finishes so this step is not
        // left behind on the back stack.
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner ad preferences
    private void setUpBottomBanner() {
        // Requests mark DEVICE_ID as a test device; the interstitial requests below do the same.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Cancelling here stops any remaining ticks or a finish from reaching views and starting
        // Pause_8 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }

    // Interstitial ad request
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
