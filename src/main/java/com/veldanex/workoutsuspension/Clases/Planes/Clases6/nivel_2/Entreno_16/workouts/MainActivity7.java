/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, a GIF read from
 * assets and a 40-second countdown with a progress bar, and it moves on to the Pause_8 screen when
 * the count ends unpaused. The controls that halt or leave the step do not stop the timer
 * themselves. They flip the shared isPaused and isCanceled flags, and the running timer cancels
 * itself on its next tick. Those two flags and timeRemaining are the state that ties the timer,
 * the continue button and the navigation together. Spoken cues and a whistle depend on the "voz"
 * and "pito" preferences, both read with a default of true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to the banner request in setUpBottomBanner so the ads library treats that device as a
     * test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Nombres
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after R.string.pausa when the step moves forward by
     * the right button or by the countdown ending.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in whole seconds (40, set in onCreate); the tick handlers divide remaining
     * millis by duration * 10 to get the progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Set by every control that halts or leaves the step, and cleared only by the continue button;
     * while it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is being left for good; it blocks onCountdownFinish the same way isPaused
     * does, and the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Millis left, as stored by the last unpaused tick; the continue button starts its new timer
     * from this value, and it stays 0 until a tick has stored one.
     */
    private long timeRemaining = 0;
    /**
     * Created and initialised near the end of onCreate; click handlers run only after onCreate has
     * returned, so they find it set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No te permite cambiar la rotacion de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and marks the step paused before opening the info dialog, so the countdown
        // halts on its next tick while the dialog is up.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(MainActivity7.this);
            }
        });

        // The exercise data is fixed for this step: resource strings for the name, description and
        // next exercise, plus an asset file name and a video id that are handed to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView txt_ejercicio = (TextView) findViewById(R.id.titulo);
        txt_ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it; if the asset can't be opened or
        // read, the exception is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final local copies captured by the info listener below, which sends them as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerHabitual = findViewById(R.id.ejer7);
        ejerHabitual.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the extras titulo, desc, gif and video; the step is paused
        // first so the countdown stops while the user is away.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, the step length in seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since the ad is loaded into that view.
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a paused step, so a tap on a running step can't stack a second
                // timer on the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer object before the reference is replaced, so the old one
                // can't keep ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time with 100 ms ticks; e.g. paused at 23,400 ms
                // left, the new timer shows 23 and sets progress 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Every pause or exit path only sets a flag; the next tick (within 100 ms)
                        // cancels the timer. Without this check a paused or left screen would still
                        // reach onCountdownFinish.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0: with duration 40 the divisor is 400,
                            // so 40,000 ms gives 100 and 10,000 ms gives 25.
                            int progressTotal = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTotal);
                            // Saved so a later continue resumes from this point.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause that lands after the last tick but before the end still blocks
                        // the move to Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice cue for resuming, spoken only when "voz" is on (default true).
                if (sharedPref.getBoolean("voz", true) == true) {
                    String stringNamePause = getResources().getString(R.string.sn_weiter);
                    String textToFallSpeak = stringNamePause;
                    ttsManager.initQueue(textToFallSpeak);
                }
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not touch the timer itself; setting isPaused makes the next tick
                // cancel it and keeps the last timeRemaining for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String stringNamePause = getResources().getString(R.string.sn_pause);
                    String textToFallSpeak = stringNamePause;
                    ttsManager.initQueue(textToFallSpeak);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish so the running timer cancels on its next tick
                // instead of starting Pause_8 on top of Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String stringNamePause = getResources().getString(R.string.pausa);
                    // Speaks the current exercise name, unlike the right button and
                    // onCountdownFinish, which speak the next one.
                    String textToFallSpeak = stringNamePause + ejercicioName;
                    ttsManager.initQueue(textToFallSpeak);
                }
                Intent planesIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(planesIntent);
                // Zero transition animations, so the swap to the pause screen shows no animation;
                // finish drops this step from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leads to the same Pause_8 screen that onCountdownFinish opens, with the same
                // spoken text, and raises both flags first for the same reason as the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String stringNamePause = getResources().getString(R.string.pausa);
                    String textToFallSpeak = stringNamePause + ejercicioNext;
                    ttsManager.initQueue(textToFallSpeak);
                }
                Intent planesIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(planesIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the step is paused so the
                // countdown halts while the user decides.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareOnClick = findViewById(R.id.buttonShare);
        shareOnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing off to the share chooser, so the countdown doesn't run on
                // behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                User_Activity_ShareActivity();
            }
        });

        // Timer views are assigned here, before the first timer below is started.
        progressBar =  findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the falling progress value is drawn from the other end of the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // This local duration shadows the field: 40 * 1000 = 40,000 ms. That is why the tick below
        // names MainActivity7.this.duration to get the field's 40.
        int duration = this.duration * 1000;
        // The first timer of the step starts as soon as the screen is created; its handlers match
        // the ones on the continue button's timer.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressTotal = (int)(millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(progressTotal);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF each time the screen becomes visible again, paired with the stop in
        // onStop; it changes neither isPaused nor the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that found neither flag set. It zeroes the bar, whistles if
     * "pito" is on, speaks the next exercise if "voz" is on, then replaces this screen with
     * Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String stringNamePause = getResources().getString(R.string.pausa);
            String textToFallSpeak = stringNamePause + ejercicioNext;
            ttsManager.initQueue(textToFallSpeak);
        }
        Intent planesIntent = new Intent(this, Pause_8.class);
        startActivity(planesIntent);
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * Loads the bottom banner; both listener callbacks are empty, so ad events change nothing on
     * this screen.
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

    //Para el share
    private void User_Activity_ShareActivity() {

        // Sends a fixed plain-text store link through the system chooser.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, and callers discard the
     * instance. Close and continue only dismiss it, leaving the step paused until the screen's
     * continue button is pressed. Exit finishes this activity and those below it in the task, then
     * opens Clase6Nivel2Entreno16.
     */
    private class DialogCerrarRutina { //Dialogo para cerrar la rutina
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back can dismiss it too, which has the same effect as the close icon.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById (R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled goes up before finishAffinity so the timer can't reach
                    // onCountdownFinish and open a pause screen over the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Stops the timer directly, whatever the flags hold, when the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
