/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * assets, counts down 40 seconds with a text readout and a progress bar, and then opens the next
 * pause screen. Two flags, isPaused and isCanceled, are shared by every button listener and by
 * both countdown timers. A tick stops its own timer when either flag is set, and timeRemaining
 * keeps the last ticked value so the continue button can restart from there. Spoken cues and a
 * whistle depend on the "voz" and "pito" preferences, and the left, right and exit paths set
 * isCanceled before leaving.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so that this device is served test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back actions. While it is true, each tick
     * cancels the running timer instead of updating the display, and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. Like isPaused it stops ticks and blocks onFinish, and only the
     * continue button clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. It is only updated on ticks,
     * so it can be slightly above the real remaining time when continue restarts from it.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It sets the first timer's length and the divisor for the
     * progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so rotation does not recreate the activity, which would run onCreate
        // again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Establecer vista conectada con la clase java
        setContentView(R.layout.activity_clase_ejercicio);
        
        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // Opening the info dialog stops the GIF and pauses the countdown; the next tick sees
            // isPaused and cancels the timer. These listeners use gifImageView, ttsManager,
            // progressBar and textView, which are assigned later in onCreate; this works because
            // clicks only arrive after onCreate returns.
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name, read into the GIF view below and passed to the detail screen.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        // Name of the following exercise, spoken when moving forward to Pause_15.
        ejercicioNext = getResources().getString(R.string.trx_14);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as bytes before being handed to the view. If the asset
        // cannot be opened, the exception is ignored and no animation is started.
        try {
            byte[] gifCode = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifCode);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Current values are captured in final locals for the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Opening details pauses the countdown in the same way. The extras carry the title,
            // description, GIF asset name and video id under the keys titulo, desc, gif and video.
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        // Both switches read from here, voz and pito, default to true, so cues play unless they
        // have been turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is parsed from a string: "40" gives duration = 40, which is a 40000 ms first
        // timer.
        String seconds = "40";
        int secondsN = Integer.parseInt(seconds);
        duration = secondsN;

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Continue acts only after a pause. It clears both flags and builds a fresh timer,
                // because the paused timer was cancelled from its own tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The restart length is the last value stored by a tick. For example, pausing at
                // 23450 ms left restarts a 23450 ms countdown.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 23450 ms shows 23.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Calcular el progreso en función del tiempo restante observado
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // progress = millis / (duration * 10). With duration 40 the divisor is
                            // 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0. The
                            // value is the percentage of time still left.
                            progressBar.setProgress( progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel is noticed here on the next tick, not at the
                            // moment the button is pressed.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips a finish that arrives after pausing or leaving, so no whistle
                        // sounds and no next screen opens.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume cue only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });


        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Pause only sets the flag and stops the GIF; the timer itself is cancelled by its
                // next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Goes back to Pause_14 and speaks the pause text followed by the current exercise
                // name. Both flags are set first, so any pending tick cancels the timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(textoVoz + ejercicioNombre);
                }
                final Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Turns off the transition animation, and finish removes this screen from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Skips ahead to Pause_15 and announces the next exercise, like the natural end
                // but with no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(textoVoz + ejercicioNombre);
                }
                final Intent intent = new Intent(MainActivity14.this,Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The close icon shows the confirmation dialog and pauses the countdown.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Sharing pauses the countdown first, since the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and its filled part is anchored at the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Created once per activity, after the listeners that use it have been registered.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 40 * 1000 = 40000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Same tick and finish logic as the continue button's timer; a change to one should be
        // made in the other as well.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Calculate the progress based on the actual remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example after returning from
        // the detail screen. The countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it pauses and asks for
        // confirmation through the dialog.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Natural end of the countdown: it empties the bar, plays the optional whistle, announces the
     * next exercise, opens Pause_15 and finishes. Unlike left and right it leaves isCanceled
     * false, since this timer has already finished.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(textoVoz + ejercicioNombre);
        }
        final Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sets up bottom banner ad
     */
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty, so ad loading and closing do not affect the countdown.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guards against a layout without the banner view, in which case findViewById returned
        // null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and finish from touching views or starting activities after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the routine. It is built and shown entirely in the
     * constructor, and the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it and leaves the countdown paused,
            // the same as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit sets isCanceled first, so the paused timer cannot navigate.
                    // finishAffinity then closes the activities in this task that share its
                    // affinity, and Clase6Nivel2Entreno5 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
