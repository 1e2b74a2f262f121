/*
 * Runs one timed exercise inside a workout plan: it shows the exercise title and animated GIF,
 * counts down 45 seconds on a text view and a progress bar, and then opens the following rest
 * screen. The countdown timer and the click handlers share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from the last saved remaining time. The skip arrows, the close
 * dialog and the end of the countdown each leave through their own screen, and spoken cues are
 * given when the "voz" preference is on.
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate, before any click handler can run, so every initQueue call
     * finds it set.
     */
    private TTSManager ttsManager = null;
    /**
     * When true, the next tick cancels the current timer and onFinish does nothing, which freezes
     * the countdown at timeRemaining until continuar restarts it.
     */
    private boolean isPaused = false;
    /**
     * Always holds the most recent timer, so continuar and onDestroy cancel the right one.
     */
    private CountDownTimer newTimer;
    /**
     * Set when the screen is being left (skip arrows or confirmed exit) so that a timer still
     * running cannot move on by itself afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick, used as the length of the timer that
     * continuar builds.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog only pauses the exercise; continuing afterwards needs the continuar
                // button.
                new DialogInfoClases5Nivel3Entreno11(MainActivity14.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif  = "z32.gif";
        ejercicioVideo= "PCZJbQdYpsI";
        ejercicioNext = this.getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);


        //animacion
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the GIF from the app assets. If the file cannot be opened, the exception is
            // swallowed and the view is left without bytes or animation.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final local copies let the anonymous listener below pass the values set above as intent
        // extras.
        final String titulo  = ejercicioName;
        final String desc    = ejercicioDesc;
        final String gif     = ejercicioGif;
        final String video   = ejercicioVideo;



        //imagen equipamiento
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // fixed timer value in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "45";
        // The duration is fixed at 45 seconds here; the shared preferences loaded just above are
        // only used for the "voz" and "pito" switches.
        duration = Integer.parseInt(durationString);

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the exercise is paused, so repeated taps cannot stack a second
                // timer on top of a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // Restart timer with remaining time
                long timeRemainingCopy = timeRemaining;
                if (newTimer != null) {
                    newTimer.cancel();
                }
                newTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the milliseconds left into a percentage of the full
                            // duration. With duration 45 the divisor is 450, so 45000 ms gives 100
                            // and 22500 ms gives 50.
                            int progressInt = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressInt);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or a skip must not open the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        // countdown finished, do something here
                        onCountdownFinish();
                    }
                };
                newTimer.start();
                // Voice cues default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz",true) ) {
                    String unpause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(unpause);
                }
            }
        });

        //Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the skip arrows, pausing does not cancel the timer here; the running
                // timer cancels itself on its next tick once it sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true) ) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer cannot fire onCountdownFinish
                // and launch a second rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The left arrow announces the current exercise name and opens Pause_14, while
                    // the right arrow announces the next exercise and opens Pause_15, the same
                    // screen the countdown reaches at its end.
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes this exercise from the back stack, and
                // overridePendingTransition(0, 0) makes the switch instant.
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                // Pausing stays in effect if the dialog is dismissed, so the user resumes with
                // continuar.
                isPaused = true;}
        });


        // compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser and pauses the
                // exercise while the chooser is open.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as the value falls from 100 toward 0 the bar empties from the
        // opposite side.
        progressBar.setRotation(180); //180 grados

        // initialize text view and text-to-speech
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // start the timer
        long durationInMillis = duration * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressInt = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressInt);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // countdown finished, do something here
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Stored so that continuar cancels this first timer before making a replacement, and
        // onDestroy stops it.
        newTimer = countDownTimer;

    }

    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never closes the screen directly; it asks for confirmation
     * and pauses instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;}

    /**
     * Inner class so its buttons can reach the activity's isCanceled flag, finishAffinity and
     * startActivity. Building an instance shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button aceptar   = dialog.findViewById(R.id.buttonSalir);
            Button cancelar  = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activities (the plan's exercise and rest screens), then
                    // opens the plan overview as the new screen. isCanceled is set first so a
                    // timer still running cannot navigate.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Shared end-of-exercise path: it zeroes the bar, plays the whistle if the "pito" preference
     * (default true) allows, announces the next exercise and replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        // Start next activity
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true) ) {
            String pausa = getResources().getString(R.string.pausa);
            String name  = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the ad request; the listener callbacks are
        // empty.
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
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

        // Banner lifecycle calls are guarded against a missing view, and they pass resume, pause
        // and destroy to the ad view.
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
        // Cancels only the latest timer. Timers replaced earlier were already cancelled by
        // continuar or by their own tick.
        if (newTimer != null) {
            newTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
