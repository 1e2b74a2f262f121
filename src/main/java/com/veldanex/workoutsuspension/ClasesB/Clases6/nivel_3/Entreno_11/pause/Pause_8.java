/*
 * Runs a rest countdown between two exercises: onCreate builds the screen, loads the exercise gif
 * from assets, starts a 40-second timer and wires every button, and the timer's onFinish opens
 * MainActivity8 and closes this task's activities. The timer and the buttons share isPaused,
 * isCanceled and timeRemaining. Buttons that pause set isPaused rather than touching the timer;
 * the running timer sees the flag on its next tick, cancels itself and keeps the last remaining
 * time. Continue then replaces the timer with a new one built from timeRemaining. Leaving by
 * either arrow or the quit dialog sets isCanceled, so a timer that still ticks never navigates.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 10 of this workout: it counts down 40 seconds, then opens
 * MainActivity8. Pausing, resuming, skipping either way and leaving all go through the isPaused
 * and isCanceled flags that the running timer checks on each tick.
 */
public class Pause_8 extends AppCompatActivity {

    private TextView textView;
    /**
     * Length of the full rest in seconds; also the divisor base that turns remaining milliseconds
     * into bar progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that pauses; read by onTick and onFinish, and set back to false only by
     * the Continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen; it blocks onFinish from opening MainActivity8, and
     * Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue starts its new timer from
     * this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioGif, ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the gif and pauses the countdown before the info dialog opens; the
                // countdown resumes only when Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_8.this);

            }
        });

        // Name of the previous exercise, spoken when the user steps back to MainActivity7.
        ejercicio0Name = getResources().getString(R.string.trx_19);
        // Shown as the title and spoken when the rest ends or when the user skips forward.
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, so the gif view gets no bytes while the rest
        // of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView class06 = findViewById(R.id.image);
        class06.setImageResource(R.drawable.clases_b_06);

        // Final locals captured by the info listener below, holding the values as they stand at
        // this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, so the rest cannot run out while the
                // user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        // The rest length is fixed here at 40 seconds.
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the other end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);
        // 40 × 1000 gives 40000 ms. The 100 ms interval gives about ten ticks a second, but the
        // text shows whole seconds, so 39950 ms displays as 39.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;


        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is noticed here, up to one interval after the button press.
                // The timer then cancels itself, and timeRemaining keeps the last value written
                // while it ran.
                if (!isPaused && !isCanceled) {

                    //Updating textfield
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Updating progressbar
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guard so that a timer reaching its end after a pause or after leaving does
                // nothing.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences count as on when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity8 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the quit dialog pauses the countdown, and dismissing the dialog leaves
                // it paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses first, then sends a plain-text link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts, so its ticks are not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;


                // The old timer is cancelled here as well, in case it has not yet had a paused
                // tick that cancels it. Otherwise, with the flags now cleared, it would keep
                // ticking beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer. Progress is still scaled by the full duration, so
                // the bar continues where it stopped: resuming at 20000 ms starts at 50.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            //Updating textfield
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Updating progressbar
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag and announces the pause; the timer stops at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any timer still ticking cancels instead of launching
                // MainActivity8 after the user has moved to the previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward reaches the same screen and speaks the same name as a finished
                // rest, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //anuncio interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so one is loading for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible again. The flags are not touched,
        // so a paused countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the quit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Load the request asynchronously
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's load result changes nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
            }
            @Override
            public void onAdLoaded() {
            }
        });

    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity's own lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from reaching onFinish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Built only for its side effect of creating and showing the dialog; no reference to it is
     * kept. As an inner class it can call finishAffinity and set the activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, Back or a touch outside dismisses it, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this task's activities, then starts Clase6Nivel3Entreno11 and shows
                    // the interstitial on top.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    mInterstitialAd.show();
                    // Stops the pending countdown so it cannot open MainActivity8 after the user
                    // has quit.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // Continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }
}
