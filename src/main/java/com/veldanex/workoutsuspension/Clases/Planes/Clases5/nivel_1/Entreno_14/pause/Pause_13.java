/*
 * Runs a fixed 40-second rest before the exercise screen MainActivity13, adding an optional
 * whistle and speech, a detail link and two ad views. All listeners and timer callbacks share
 * three fields: isPaused, isCanceled and timeRemaining. A handler changes only these flags, and
 * the countdown reads them on each tick and at finish. A resume starts a new timer whose length is
 * the last stored timeRemaining, so pausing and continuing must happen in that order. The screen
 * is left in one of three ways: the timer completes, an arrow button is pressed, or the exit
 * dialog returns to Clase5Nivel1Entreno14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between exercises. It counts down, shows the next exercise's gif and name, and
 * then opens that exercise screen. Pause and exit stop a running countdown only through isPaused
 * and isCanceled.
 */
public class Pause_13 extends AppCompatActivity {

     /**
      * Rest length in whole seconds. onTick divides by duration * 10, so it must not be zero.
      */
     private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * True after info, share, close, pause, back or an arrow is used. The running timer cancels
     * itself on its next tick, and continuing is allowed only while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Marks that the screen is being left, through an arrow or the exit dialog. It stops the timer
     * and blocks onFinish, and continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * The millisUntilFinished value from the most recent tick that ran unpaused. Continue uses it
     * to size the new timer, so only the time since that tick is lost.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Interstitial that the exit dialog shows when leaving. It loads during setup and loads again
     * each time it is closed.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Data for the exercise that follows this rest. It is assigned once in onCreate, spoken aloud
     * and forwarded to the detail screen.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Holds the "pito" and "voz" switches, which are checked each time a sound could play.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the class info dialog stops the gif and pauses the countdown. Only the continue
        // button resumes it.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(Pause_13.this);
            }
        });
        // The left arrow speaks ejercicio0Name. ejercicioName fills the title and is spoken when
        // the exercise begins.
        ejercicio0Name = getResources().getString(R.string.z74);
         ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);

         ejercicioGif = "z45.gif";
         ejercicioVideo = "Gd_n6VHpwJQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the gif asset fully into a byte array for the view. If an IOException occurs,
        // nothing is shown but the countdown continues.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // TODO: Handle exception.
        }

        // Highlights step ejer13 in the exercise strip. SRC_IN tints the icon's shape entirely
        // with colorRojo.
        ImageView boton = findViewById(R.id.ejer13);
        boton.setImageResource(R.drawable.ic_ejercicios);
        boton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies that the anonymous listener captures. They reach the detail screen as the
        // extras titulo, desc, gif and video.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_13.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner starts loading immediately after the layout is set; the lifecycle methods
        // below pause, resume and destroy it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the fixed text "40", which makes duration 40 and durationInMillis 40,000.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = (long) duration * 1000L;

        // The first timer runs 40,000 ms with an interval argument of 100L. The continue handler
        // rebuilds timers with matching callbacks.
        mCountDownTimer = new CountDownTimer(durationInMillis, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stopping happens here instead of inside the handlers. A pause therefore applies
                // on the next tick, and timeRemaining is not overwritten while paused.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 12,700 ms displays 12 and anything under 1,000 ms
                    // displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // duration * 10 = 400, which turns the remaining time into a value from 0 to
                    // 100. For example, 40,000 ms gives 100, 10,000 gives 25 and 300 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Checks the flags again, so a finish after pausing or leaving plays no sound and
                // does not open the next screen.
                if (isPaused || isCanceled) return;

                // When a switch has never been saved, it defaults to true and the sound plays.
                if (sharedPref.getBoolean("pito", true)){
                    com.veldanex.workoutsuspension.Clases.Clases.SoundPool.playWhistle(getApplicationContext());
                }
                // Speaks the name of the exercise now beginning.
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Starts MainActivity13 before finishAffinity closes this activity and the earlier
                // ones in its task. overridePendingTransition(0, 0) suppresses the transition
                // animation.
                Intent siguiente = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_13.this,
                        MainActivity13.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        };
        mCountDownTimer.start();


        // Close pauses and opens the exit dialog. If the dialog is dismissed, isPaused stays true
        // until continue is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Share pauses the countdown, stops the gif and sends fixed plain text through a system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once unless paused, so pressing it mid-countdown has no effect.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
            }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Taken from the last unpaused tick. For example, pausing at 12,000 ms resumes
                // with a 12,000 ms timer, and the bar restarts at 12,000 / 400 = 30.
                long durationInMillis = timeRemaining;

                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Continuing builds a fresh timer from timeRemaining. The earlier timer is
                // cancelled just above, and both flags are cleared first so this one runs.
                mCountDownTimer = new CountDownTimer(durationInMillis, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) com.veldanex.workoutsuspension.Clases.Clases.SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_13.this,
                                MainActivity13.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                mCountDownTimer.start();
            }
        });

        // Pause stops the gif, sets the flag and optionally speaks. The timer notices the flag on
        // its next tick and cancels itself.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView atras = findViewById(R.id.left);
        // Setting both flags keeps this screen's timer from navigating. The handler then opens
        // MainActivity12 and calls finish() on this activity alone.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent atras = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_13.this,
                        com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity12.class);
                startActivity(atras);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = findViewById(R.id.right);
        // Skips the remaining rest and opens MainActivity13 like onFinish does. It plays no
        // whistle and calls finish() instead of finishAffinity().
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent next = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_13.this,
                        MainActivity13.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created during setup so the ad can load before the exit dialog calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Reloads after every close so the next show() has an ad available.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }
    /**
     * Restarts only the gif when the screen becomes visible. A paused countdown still needs the
     * continue button.
     */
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
    /**
     * Back opens the exit dialog and pauses, exactly like the close button. super is never called,
     * so back cannot leave the screen by itself.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which creates and shows the dialog; the object is
     * not stored. Its buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it the same way
            // the close icon does, and the countdown remains paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leave finishes the affinity, launches Clase5Nivel1Entreno14 and shows the
            // interstitial. isCanceled then stops any remaining timer callback from navigating.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    Intent inicio = new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class);
                    startActivity(inicio);
                    mInterstitialAd.show();
                    isCanceled = true;


                }
            });

            // Closes only the dialog. The countdown stays paused until the continue button on the
            // main screen is used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * Registers DEVICE_ID as a test device in a new request and loads the shared interstitial with
     * it. It runs once during setup and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest  adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * Loads the banner and then attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed
            }

        });
    }

    /**
     * Pauses and resumes the banner together with the activity, so it does not refresh while off
     * screen.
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
     * Cancels the current timer, whether the original or one built by continue, so the countdown
     * ends with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
