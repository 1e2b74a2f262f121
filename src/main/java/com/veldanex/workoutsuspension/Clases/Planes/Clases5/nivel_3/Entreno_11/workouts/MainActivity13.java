/*
 * Runs one timed exercise step: it shows the exercise GIF from assets, starts a 45-second
 * countdown that drives a numeric timer and a progress bar, and when the countdown ends it can
 * whistle and speak a prompt before opening Pause_14. The click handlers and the timer callbacks
 * share the isPaused and isCanceled flags. Handlers set them, and a running timer then calls
 * cancel() on its next tick, with the last remaining milliseconds kept in timeRemaining. The
 * continuar button later starts a fresh timer from that value. The arrows open Pause_13 or
 * Pause_14 and leaving goes through a confirmation dialog, while banner and interstitial ads load
 * in onCreate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity  {

    /**
     * Countdown length in seconds. It sets the initial timer length and also divides the progress
     * value, so both stay tied to the same 45.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false ;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false ;

    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0 and is only
     * written inside onTick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;

    private ProgressBar progressBar;

    // ADMOB
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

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


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself on its next tick, so the
                // user must tap continuar to resume after the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno11 cuadro = new DialogInfoClases5Nivel3Entreno11(MainActivity13.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        ejercicioNext = getResources().getString(R.string.z32);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. If opening or reading fails, the GIF view stays
            // empty but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }


        // Final copies taken at this point are what the listener below sends to
        // DetailActivityClases under the keys titulo, desc, gif and video.
        final  String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown the same way as the pausa button
                // does.
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 45, the first timer runs for 45000 ms and the progress divisor becomes 450.
        duration =  Integer.parseInt("45");


        // SHOW ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar only acts after something has set isPaused; while the countdown runs
                // it returns at once.
                if (!isPaused) return;


                gifImageView.startAnimation();
                isPaused = false ;
                isCanceled = false;

                // Resume from the time left when the timer was paused
                long countDuration;
                // Resume point is the value stored by the last unpaused tick, so up to one 100 ms
                // interval can be repeated.
                countDuration = timeRemaining;

                // The old timer may not yet have seen the pause flag on a tick, so it is cancelled
                // before a new one takes its place.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(countDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0 to 100 scale. For example, 22500 ms / (45
                            // * 10) = 50, and a full 45000 ms gives 100.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // A pause or cancel only takes effect here, on the first tick after a
                            // handler sets a flag.
                            cancel();

                        }
                    }

                    public void onFinish() {
                        // Guards against a timer that reaches its end in the same moment as a
                        // pause or cancel moving the user on anyway.
                        if (isPaused || isCanceled) return;


                        onCountdownFinish();
                    }

                }.start();

                // Voice prompts default to on when the "voz" key has never been saved. ttsManager
                // is already set by the time any click arrives, because it is created later in
                // this same onCreate.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(text));
                }

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausa never cancels the timer directly; it relies on the isPaused check inside
                // onTick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(text));
                }
                isPaused = true;

            }
        });


        ImageView pauseLeft = (ImageView) findViewById(R.id.left);
        pauseLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // isCanceled also makes onFinish return, so a countdown ending during the jump
                // cannot start Pause_14 as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextEjer = ejercicioName ;
                    // The pause phrase and the exercise name are joined with no separator before
                    // being queued for speech.
                    ttsManager.initQueue(String.valueOf(text + nextEjer));
                }


                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing 0 for both transitions swaps screens without animation. finish() removes
                // this screen so back does not return to a stale countdown.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView pauseRight = (ImageView) findViewById(R.id.right);
        pauseRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // The right arrow goes to Pause_14, the same screen a finished countdown opens,
                // and announces ejercicioNext instead of the current name.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextEjer = ejercicioNext ;
                    ttsManager.initQueue(String.valueOf(text + nextEjer));
                }


                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                // The dialog is shown before the flag is set. Dismissing it with its close or
                // continue button leaves isPaused true, so the countdown stays stopped until
                // continuar.
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown in the same way as opening the info or detail
                // screens.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation flips the direction in which the bar is drawn as progress falls.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);


        // Text to Speech
        ttsManager = new TTSManager();
        // Initialised with this activity as context before the first timer starts, because
        // onCountdownFinish and every handler queue speech through it.
        ttsManager.init(this);


        // Timer

        long countDuration;
        // Integer math: 45 * 1000 = 45000 ms, with one tick every 100 ms.
        countDuration = duration * 1000;

        countDownTimer = new CountDownTimer(countDuration, 100) {

            public void onTick(long millisUntilFinished) {

                // Same logic as the timer built in continuar. A change to one copy has to be made
                // in the other for pause and resume to act alike.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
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


        // ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Once an interstitial closes, another is requested so the exit path has a fresh ad to
        // show next time.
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
        // The animation starts here whatever isPaused holds, so the GIF can move while the
        // countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the exit dialog and pauses the countdown, the same
        // as the close button.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself. Callers keep no reference, and the
         * dialog's buttons carry all further behaviour.
         */
        private DialogCerrarRutina (final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses the dialog, and isPaused stays as
            // the caller left it.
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
                public void onClick(View v) {

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    mInterstitialAd.show();
                    // Setting the flag makes a pending tick cancel the timer and keeps onFinish
                    // from starting Pause_14 before finish() takes effect.
                    isCanceled  = true;
                    dialog.dismiss();
                    finish();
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


    private void onCountdownFinish() {


        // Ticks arrive every 100 ms, so the bar may still show a small value when time runs out.
        // It is cleared here.
        progressBar.setProgress(0);

        // The whistle defaults to on when the "pito" key has never been saved.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextEjer = ejercicioNext ;
            ttsManager.initQueue(String.valueOf(text + nextEjer));
        }

        // Both a natural finish and the right arrow end on Pause_14.
        Intent i = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The banner request carries DEVICE_ID as a test device, as the interstitial request does.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


    // ADS
    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer left running from calling onCountdownFinish after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads asynchronously. The interstitial is called from the exit dialog's buttonSalir
        // handler, whether or not this load has completed by then.
        mInterstitialAd.loadAd(adRequest);
    }

}
