/*
 * Runs a 35-second countdown before the exercise loaded from the trx_04 resources and asset,
 * showing its gif, a seconds counter and a progress bar, with a bottom banner and an interstitial
 * ad. The countdown and the screen's controls share two flags, isPaused and isCanceled. The timer
 * checks them on each 100 ms tick, cancels itself when either is set, and leaves timeRemaining at
 * the last value it saw. The continue button builds a new timer from timeRemaining. A timer that
 * finishes while not paused plays the whistle and speaks according to preferences, then opens
 * MainActivity6. The left and right buttons, and the close dialog, leave the screen at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that stops the gif. The running timer only sees it on its next tick, so
     * one more 100 ms interval can pass before the countdown really stops.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen. Together with isPaused, it stops a pending timer from
     * ticking or navigating after another activity has been started.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick runs. A pause and continue before that tick builds a
     * zero-length timer.
     */
    private long timeRemaining = 0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases2Nivel3 dialogInfo = new DialogInfoClases2Nivel3(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory, because GifImageView takes raw bytes. If the read
            // throws IOException, the view gets no bytes and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer6 indicator red. The ejer11 to ejer15 indicators below are hidden.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        LinearLayout info = findViewById(R.id.info);
        // These final locals fix the values as they are now, for the info listener to pass as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens keeps the countdown from finishing, and
                // jumping to MainActivity6, while the user reads.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // get the reference of shared preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds. It also sets the progress scale used by both timers.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it shrinks in the opposite direction
        // from normal.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //create and init tts engine here
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the total duration from seconds to milliseconds
        long durationInMillis = duration * 1000;

        // Create a new CountDownTimer with the total duration and an interval of 100 ms
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the timer has been paused or stopped
                if (isPaused || isCanceled) {
                    cancel(); // Stop the timer
                } else {
                    // Update the timer UI here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar UI here
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or cancelled timer returns here, so it never whistles or navigates.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    // add the next exercise name into tts queue
                    ttsManager.initQueue(nextExercise);
                }
                progressBar.setProgress(0);

                // Start the next exercise after the countdown timer finishes
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so
                // MainActivity6 is left as the remaining screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Creating DialogCerrarRutina shows its dialog straight away, because its
                // constructor calls show. The pause flag set next keeps the countdown stopped
                // while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser sends the app's store listing as plain text. The countdown
                // stays paused until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Add a click listener for the continue button
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue only acts after a pause. Without this check, pressing it while running
                // would stack a second timer on the same views.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // add the continue message into tts queue
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Resume the timer
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first means only the new one updates textView,
                // progressBar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer with the remaining time and an interval of 100 ms
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer has been paused or stopped
                        if (isPaused || isCanceled) {
                            cancel(); // Stop the timer
                        } else {
                            // Update the timer UI here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar UI here
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Does the same as the first timer's onFinish, so a resumed countdown ends in
                    // the same way.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        String nextExercise = ejercicioName;
                        // add the next exercise name into tts queue
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(nextExercise);
                        }
                        progressBar.setProgress(0);

                        // Start the next exercise after the countdown timer finishes
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pause only sets the flag. The timer cancels itself on its next tick, and the
                // continue button later rebuilds it.
                if(sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    // add the pause message into tts queue
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so the pending timer cancels on its next tick
                // and its onFinish cannot open MainActivity6 as well.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Going back speaks ejercicio0Name, the trx_03 string. Going forward speaks
                    // ejercicioName.
                    String nextExercise = ejercicio0Name;
                    // add the previous exercise name into tts queue
                    ttsManager.initQueue(nextExercise);
                }
                // Go back to the previous exercise
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Unlike onFinish, this uses finish, which closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    // add the next exercise name into tts queue
                    ttsManager.initQueue(nextExercise);
                }
                // Skip ahead to the next exercise
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Once the interstitial is closed, a fresh one is loaded, so one can be ready the next
        // time the exit dialog shows it.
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
        // Restarts the gif each time the activity becomes visible, whether or not isPaused is set.
        gifImageView .startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView .stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It pauses the countdown and asks through
     * the close dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the banner with DEVICE_ID registered as a test device. The listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
     * Banner resume and pause follow the activity lifecycle, with null checks in case the banner
     * view was not found.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the activity is destroyed, along with tearing down the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed. Its listeners close
     * over the dialog local and the activity's fields, so no reference to the object is needed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. The countdown stays paused
                    // until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activities before starting the level screen. The
                    // interstitial is then shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                    mInterstitialAd.show();
                    // Set isCanceled to true to stop the timer
                    isCanceled = true;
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

    /**
     * Used both at creation and after each closed interstitial. Every request carries the same
     * test-device registration as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
