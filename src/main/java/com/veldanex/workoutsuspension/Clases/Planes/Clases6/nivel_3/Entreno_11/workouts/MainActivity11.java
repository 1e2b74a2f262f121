/*
 * Runs one timed exercise with a 40-second countdown, an exercise GIF from assets, and voice and
 * whistle cues controlled by the "voz" and "pito" preferences. Pausing sets isPaused, and the
 * active timer cancels itself on its next tick, leaving the time left in timeRemaining. The
 * continue button builds a new timer from that value. The left button moves to Pause_11 and
 * announces the current exercise, while the right button and the end of the countdown move to
 * Pause_12 and announce the next one. Leaving through any of these paths sets isCanceled, so the
 * old timer can't move on again.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer to duration * 1000 ms and the progress
     * divisor to duration * 10.
     */
    private int duration;
    /**
     * Raised by the pause, info, detail, share, close and back controls, and by leaving the
     * screen. Only the continue button clears it, and that button does nothing while the flag is
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the left, right or exit controls, and reset by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick and the starting point of every resumed timer.
     * It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the pause prompt by the right button and at the
     * end of the countdown.
     */
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

         ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
         buttonInfoClases.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The info dialog halts the exercise like the pause button, but without a spoken
                 // prompt.
                 gifImageView.stopAnimation();
                 isPaused=true;
                 new DialogInfoClases6Nivel3Entreno11(MainActivity11.this);
             }
         });

         ejercicioName = getResources().getString(R.string.z74);
         ejercicioDesc = getResources().getString(R.string.Desc_z74);
         ejercicioGif = "z74.gif";
         ejercicioVideo = "RbeZLKiAk50";
         ejercicioNext = getResources().getString(R.string.z78);

         ImageView image = findViewById(R.id.image);
         image.setImageResource(R.drawable.clases_06);

         TextView titulo = findViewById(R.id.titulo);
         titulo.setText(ejercicioName);

         gifImageView = findViewById(R.id.gifImageView);
         try {
             // The whole asset is read into bytes. On IOException the view stays blank and setup
             // continues.
             byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
             gifImageView.setBytes(bytes);
             gifImageView.startAnimation();
         } catch (IOException ignored) {}

         // Copies of the exercise data, captured by the detail listener below.
         final String titu = ejercicioName;
         final String des = ejercicioDesc;
         final String g = ejercicioGif;
         final String v = ejercicioVideo;

         ImageView ejer = findViewById(R.id.ejer11);
         ejer.setImageResource(R.drawable.ic_tool_8);

         LinearLayout info = findViewById(R.id.info);
         info.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Leaving for the detail screen pauses the countdown. onStart later restarts only
                 // the GIF, so the timer waits for continue.
                 gifImageView.stopAnimation();
                 isPaused=true;
                 Intent detail = new Intent(MainActivity11.this, DetailActivityClases.class);
                 detail.putExtra("titulo", titu);
                 detail.putExtra("desc", des);
                 detail.putExtra("gif", g);
                 detail.putExtra("video", v);
                 startActivity(detail);
             }
         });

         // Holds the voice and whistle switches; a missing key counts as on.
         sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

         String time = "40";
         // Fixed at 40 s: the first timer runs 40000 ms, and progress divides by 40 * 10 = 400.
         duration = Integer.parseInt(time);

         mBottomBanner = findViewById(R.id.av_bottom_banner);
         setUpBottomBanner();

         ImageView startButton = findViewById(R.id.continuar);
         startButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Continue acts only while paused, so pressing it during a running countdown
                 // can't start a second timer.
                 if (!isPaused) return;
                 gifImageView.startAnimation();
                 isPaused = false;
                 isCanceled = false; // Reset cancel flag
                 // The resume point; for example, pausing at 17300 ms gives a new 17300 ms timer.
                 // The old timer is cancelled first, in case it has not yet stopped itself.
                 long millisInFuture = timeRemaining;
                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 countDownTimer = new CountDownTimer(millisInFuture, 100) {
                     @Override
                     public void onTick(long millisUntilFinished) {
                         // Pausing never cancels the timer directly; the flag is seen on the next
                         // tick and at the start of onFinish, so up to 100 ms can pass before it
                         // stops. Every path that halts the exercise must set isPaused or
                         // isCanceled for this check to catch it.
                         if (isPaused || isCanceled) {
                             cancel(); // Stop the timer
                             return;
                         }
                         textView.setText(String.valueOf(millisUntilFinished / 1000));
                         // Progress falls from 100 to 0; for example, 17300 / 400 = 43.
                         int progress = (int)(millisUntilFinished / (duration * 10));
                         progressBar.setProgress(progress);
                         timeRemaining = millisUntilFinished; // Store remaining time
                     }
                     @Override
                     public void onFinish() {
                         // Blocks moving on when a pause or exit came after the last tick.
                         if (isPaused || isCanceled) return;
                         onCountdownFinish();
                     }
                 }.start();
                 // Spoken unless the voice preference is off; ttsManager is created later in
                 // onCreate, before any click can arrive.
                 if (sharedPref.getBoolean("voz", true)) {
                     String weiter = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(weiter);
                 }
             }
         });

         ImageView pauseButton = findViewById(R.id.pausa);
         pauseButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Pause stops the GIF and raises the flag; the timer notices the flag on its next
                 // tick.
                 gifImageView.stopAnimation();
                 if (sharedPref.getBoolean("voz", true)) {
                     String pause = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(pause);
                 }
                 isPaused = true;
             }
         });

         // Botón de volver
         ImageView leftt = findViewById(R.id.left);
         leftt.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Both flags keep the running timer from updating views or calling
                 // onCountdownFinish once this screen is finishing.
                 isPaused = true;
                 isCanceled = true; // Cancel the timer
                 if (sharedPref.getBoolean("voz", true)) {
                     String pause = getResources().getString(R.string.pausa);
                     String name = ejercicioName;
                     // Speaks the pause prompt plus this exercise's own name, whereas the right
                     // button names the next exercise.
                     ttsManager.initQueue(pause + name);
                 }
                 // Goes to Pause_11 instead of Pause_12, with no transition animation; finish
                 // drops this screen from the back stack.
                 Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                 startActivity(intent);
                 overridePendingTransition(0, 0);
                 finish();
             }
         });

         // Botón de salto
         ImageView rightt = findViewById(R.id.right);
         rightt.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 isPaused = true;
                 isCanceled = true; // Cancel the timer
                 if (sharedPref.getBoolean("voz", true)) {
                     String pause = getResources().getString(R.string.pausa);
                     String next = ejercicioNext;
                     // The same announcement as at the end of the countdown.
                     ttsManager.initQueue(pause + next);
                 }
                 // Skipping ends on the same pause screen as onCountdownFinish.
                 Intent pauseIntent = new Intent(MainActivity11.this, Pause_12.class);
                 startActivity(pauseIntent);
                 overridePendingTransition(0, 0);
                 finish();
             }
         });

         ImageView buttonClose = findViewById(R.id.buttonClose);
         buttonClose.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Asks for confirmation before leaving, and pauses the exercise while the dialog
                 // is open.
                 new DialogCerrarRutina(MainActivity11.this);
                 gifImageView.stopAnimation();
                 isPaused=true;
             }
         });

         ImageView share = findViewById(R.id.buttonShare);
         share.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 // Sharing pauses the exercise before the chooser opens.
                 isPaused=true;
                 Intent sendIntent = new Intent();
                 sendIntent.setAction(Intent.ACTION_SEND);
                 sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                 sendIntent.setType("text/plain");
                 startActivity(Intent.createChooser(sendIntent, "Share with"));
             }
         });

        // ** COUNTDOWN **
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is created before the first timer starts, and the click handlers above use this
        // instance.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms.
        long initialDuration = duration * 1000; // Convert to milliseconds

        // The first countdown follows the same tick and finish rules as the timer built by
        // continue.
        countDownTimer = new CountDownTimer(initialDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Stop the timer
                    return;
                }
                // Whole seconds, rounded down: 39950 ms shows 39.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int)(millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Store remaining time
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

     @Override
     protected void onStart() {
         super.onStart();
         // Restarts only the GIF on each return to the foreground; the countdown stays paused.
         gifImageView.startAnimation();
     }

     @Override
     protected void onStop() {
         super.onStop();
         gifImageView.stopAnimation();
     }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog instead of leaving, and halts the exercise.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor. Dismissing it with the X
     * or continue leaves isPaused set, so the countdown waits for the screen's continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set first, so no pending callback of the halted timer moves on.
                    // finishAffinity then closes this task's activities before the plan screen
                    // starts.
                    isCanceled = true; // Cancel the timer
                    dialog.dismiss();
                    finishAffinity();
                    Intent ix = new Intent(getApplicationContext() , Clase6Nivel3Entreno11.class);
                    startActivity(ix);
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
     * Reached only from onFinish when neither flag is set. It empties the bar, plays the whistle
     * and the spoken prompt as the preferences allow, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext; // Agregar el nombre del siguiente ejercicio
            ttsManager.initQueue(pause + next);
        }
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ** ADS **

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Declared after the methods but assigned in onCreate before setUpBottomBanner uses it.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Loads the banner with DEVICE_ID registered as a test device; both listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // dispositivo de prueba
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
        // The banner is paused, resumed and destroyed in step with the activity.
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
        // Cancelling here stops timer callbacks from touching views or starting a screen after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
