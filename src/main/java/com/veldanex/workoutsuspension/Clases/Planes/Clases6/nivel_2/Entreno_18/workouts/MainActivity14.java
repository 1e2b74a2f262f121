/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF, a
 * 35-second countdown with seconds text and a progress bar, and optional voice and whistle cues
 * controlled by the "voz" and "pito" preferences. The flags isPaused and isCanceled are shared by
 * every button handler and both timer callbacks. Pausing only raises a flag, and the running timer
 * cancels itself on its next tick. Resuming builds a new timer from the last saved timeRemaining.
 * When the countdown ends, or the right arrow is pressed, the screen is replaced by Pause_15; the
 * left arrow goes to Pause_14 instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each timer tick reads isPaused and isCanceled, so any handler that sets them stops the countdown
 * within about 100 ms.
 */
public class MainActivity14 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it sets the timer span (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Set by every handler that leaves or covers the screen; only the continuar handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Stops a timer for good. It also blocks onFinish from starting the next screen after the user
     * has navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a live tick; it is the starting span for the timer that
     * continuar builds.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    String ejercicioName ;
    String ejercicioGif;
    String ejercicioVideo ;
    String ejercicioDesc ;
    String ejercicioNext ;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructing the dialog is needed; the object is not kept. The countdown
                // stays halted until continuar is pressed.
                new DialogInfoClases6Nivel2Entreno18(MainActivity14.this);
            }
        });  
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif"; 
        // Video identifier forwarded unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z79);
        
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into a byte array; if the asset cannot be opened, the
            // view stays empty and no animation starts.
            byte[] gifArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicioMaterial = findViewById(R.id.ejer14);
        ejercicioMaterial.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                 isPaused = true;
                // Opens the detail screen with the exercise data under the keys titulo, desc, gif
                // and video; the countdown is paused first.
                Intent detail = new Intent(MainActivity14.this, DetailActivityClases.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gifName);
                detail.putExtra("video", videoId);
                MainActivity14.this.startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the timer runs 35000 ms.
        duration = Integer.parseInt("35");
        
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
              
              
              ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Does nothing unless a pause is in effect, so repeated taps cannot start parallel
               // timers.
               if (!isPaused) return;
               gifImageView.startAnimation();
                isPaused = false;
                // Cleared along with isPaused, so the new timer's ticks and onFinish are allowed
                // to run.
                isCanceled = false;
                long remainingTime = timeRemaining;

                // Cancels the old timer in case it has not yet cancelled itself on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar un nuevo temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 100 ms ticks give about 100 progress steps per run. With duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progressMax = (int) (millisUntilFinished / (duration *  10));
                            progressBar.setProgress(progressMax);
                            // Saved only while running, so after a pause this holds the value from
                            // the last active tick.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está pausado o cancelado, cancelar el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a timer that runs out while paused or after leaving;
                        // otherwise it would open the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
  // Voice cues are on unless the "voz" preference is stored as false.
  if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }

            }
        });
         ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Speaks before the flag is set; the timer then stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer and blocks onFinish, so
                // no second navigation fires after finish().
                isCanceled = true;
 if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicioActual = ejercicioName;

                    // Announces the current exercise name, which suits going back to Pause_14.
                    ttsManager.initQueue( (textoPausa) + ejercicioActual );
                }

                Intent pause = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(pause);
                // A zero transition makes the screen switch without animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
 if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise name, the same phrase
                    // onCountdownFinish speaks.
                    String ejercicioActual = ejercicioNext;

                    ttsManager.initQueue( (textoPausa) + ejercicioActual );
                }
                Intent pause = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor; the countdown is halted by setting
                // isPaused.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                // Sends the app's store link as plain text through a chooser.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are set but before any can run, and before the countdown,
        // because onCountdownFinish and every voice cue call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms in int arithmetic before it widens to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division, so 34999 ms shows "34" and the last second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressMax = (int) (millisUntilFinished / (duration *  10));
                    progressBar.setProgress(progressMax);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está pausado o cancelado, cancelar el temporizador
                    cancel();
                }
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
        // Restarts the GIF whenever the screen becomes visible again; the isPaused flag is not
        // changed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is turned into the close-routine dialog instead of leaving the screen.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; it uses the outer activity's isCanceled and
     * navigation methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons do. None of these clear isPaused, so the countdown waits for continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Set before leaving so that no pending tick or onFinish can open a pause
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activity stack, then starts Clase6Nivel2Entreno18 as the
                    // screen to return to.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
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
     * Shared end-of-exercise path, reached only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        // Forces the bar to 0, because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        // The whistle is on unless the "pito" preference is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioActual = ejercicioNext;

            ttsManager.initQueue( (pausa) + ejercicioActual );
        }
        
        // Always moves forward to Pause_15, the same target as the right arrow.
        Intent pause = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner request with a test device registered; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                // This is a test device id.
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });

    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // Null checks keep the lifecycle methods safe if the banner view was not found.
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
        // Cancels the timer so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
