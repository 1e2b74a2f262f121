/*
 * Runs a ten-second get-ready countdown before one exercise of a workout sequence, showing the
 * exercise name, a GIF animation read from the app's assets, a bottom banner ad and, when time
 * runs out, an optional whistle and spoken cue. A CountDownTimer ticking every 100 ms updates the
 * seconds text, the progress bar and the shared timeRemaining field. The isPaused and isCanceled
 * flags, set by the pause, info, share, close and skip buttons, make the next tick cancel that
 * timer. The continue button builds a new timer from timeRemaining, so resuming depends on the
 * ticks having stored the last value. A finished countdown opens MainActivity6 and finishes this
 * task's activities, the left and right arrows jump to MainActivity5 or MainActivity6, and the
 * close dialog returns to Clase5Nivel3Entreno4 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate and read later by listeners and timer callbacks;
     * ejercicio0Name is what is spoken when going back with the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in every ad request built here, both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick and in onFinish; true stops the countdown without moving on, and it
     * must be true for the continue button to do anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip arrows and the dialog's exit button so that a timer still running neither
     * updates the views nor starts the next screen.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the scale for the progress bar, so both timers must
     * use the same value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick; 0 until the first tick arrives, and the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which avoids a rotation recreating the activity and
        // restarting the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the info dialog and pauses first, so the countdown does not run out behind
                // the dialog.
                new DialogInfoClases5Nivel3Entreno4(Pause_6.this);
            }
        });

        //Nombre rutina
        ejercicio0Name = getResources().getString(R.string.z43);
        //Get Data
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name; the same string is read below and is also sent to the detail screen.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        //Nombre
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF file into memory, because the view takes raw bytes rather than a
            // stream.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //color
        ImageView view = findViewById(R.id.ejer6);
        view.setImageResource(R.drawable.ic_ejercicios);
        view.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        //Get Data
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //PROGRAM BUTTONS
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen; when the user comes back the timer
                // stays stopped until continue is pressed.
                Intent miIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                miIntent.putExtra("titulo", titulo);
                miIntent.putExtra("desc", desc);
                miIntent.putExtra("gif", gif);
                miIntent.putExtra("video", video);
                startActivity(miIntent);
            }
        });

        // Admob //////////////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //pausa
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Get Data de las preferencess
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds; sharedPref is only read later, for the whistle and voice switches.
        duration = Integer.parseInt("10");

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the end opposite to its default.
        progressBar.setRotation(180);

        //Timer
        textView = findViewById(R.id.timer);

        //TTS - Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Timer//
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause cannot stop the timer directly; the flag is seen here within about 100
                // ms, and the timer cancels itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10, which gives the percentage of time left: with
                    // 10 s, 10000 ms gives 100 and 4500 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a finish arriving after a pause or skip, which would otherwise
                // open the next screen a second time.
                if (isPaused || isCanceled) return;
                // Both switches default to true when they have never been saved, and they are read
                // now, so a change made during the countdown takes effect.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent miIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task, so back from
                // MainActivity6 does not return to this pause.
                finishAffinity();
            }
        }.start();

        // Buttons Down //////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirm-exit dialog and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown, so it does not expire while the share chooser
                // is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Buttons Down //////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause; otherwise pressing it would start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the value saved by the last tick before the old timer is cancelled and
                // replaced.
                long timeRemainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer, so two timers cannot update the views or both
                    // call onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration, so the bar carries on from where
                            // it stopped: 4000 ms left gives 40, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same finish path as the first timer: whistle, spoken name, then
                        // MainActivity6 with the task's activities finished.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent miIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(miIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // buttons de arriba //////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer notices it on its next tick, and timeRemaining
                // keeps the value to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Buttons down //////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel on its next tick and skip
                // onFinish, so it cannot start MainActivity6 after this jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent miIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so earlier activities in the task
                // stay on the back stack.
                finish();
            }
        });
        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause by going straight to MainActivity6, with the same
                // flags set to silence the timer.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent miIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // AdMob //////////////////////////////////////////////////////////////////////////////////////////////////
        //Admob (FULLSCREEN)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so another is ready the next time the dialog's
        // exit button is pressed.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started at creation so the ad can be ready before the exit button is used.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again; the countdown is not
        // resumed here, because isPaused is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm-exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back only dismisses it; the countdown stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonExit = dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinue = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the workout: it finishes the task's activities, opens
                    // Clase5Nivel3Entreno4, shows the interstitial and stops any running timer.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            dialogButtonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //************aDMOB***************
    private void setUpBottomBanner() {
        // Builds the banner request and loads it; the listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Banner resume and pause follow the activity's own lifecycle.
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
        // Stops the timer, so it cannot call onFinish and open MainActivity6 after this activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Called at creation and after every close of the interstitial, each time with a fresh
     * request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //***************FIN**ADMOB*************
}
