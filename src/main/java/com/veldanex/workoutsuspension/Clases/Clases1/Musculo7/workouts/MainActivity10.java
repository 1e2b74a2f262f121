/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF, counts down 40 seconds with a text readout and a progress bar, and then opens the next rest
 * screen. The button handlers and the timer callbacks share the isPaused and isCanceled flags and
 * timeRemaining. Handlers only set the flags; the running timer cancels itself on its next tick
 * and leaves the last remaining time for the continue button to restart from. Spoken cues go
 * through TTSManager and the whistle through SoundPool, gated by the "voz" and "pito" preferences.
 * Moving back, moving forward or finishing replaces this activity with Pause_10 or Pause_11, and a
 * bottom AdView follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It is used both to build the timer's starting milliseconds and
     * as the divisor that scales the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Set by every handler that interrupts the exercise. A running timer checks it on each tick,
     * cancels itself, and stops updating timeRemaining, which is what freezes the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right, exit dialog). Together with isPaused, it
     * makes onFinish skip onCountdownFinish so a leftover timer cannot open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    /**
     * Per-exercise data set in onCreate: the display name, description, asset GIF file name, video
     * id for the detail screen, and the name of the following exercise for the spoken cue.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z34);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";
        ejercicioNext = this.getResources().getString(R.string.z37);

        ImageView cabezera = findViewById(R.id.image);
        cabezera.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from the app's assets into a byte array because GifImageView is fed raw
        // bytes rather than a resource id.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The exercise fields are copied into final locals so the info listener below captures
        // these exact values for the detail intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer_m7 = findViewById(R.id.ejer10);
        ejer_m7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // No explicit cancel is needed here; the running timer sees isPaused on its next
                // tick and cancels itself, keeping timeRemaining.
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer starts from 40 * 1000 = 40000 ms.
        this.duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClasesM7NoEquip(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense after a pause; without this guard, a tap while running
                // would replace the live timer with one built from the last tick's time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long durationInMilliseconds = timeRemaining;

                // Any previous timer object is cancelled before it is replaced, so that two timers
                // never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This is the same tick and finish logic as the first timer in onCreate, but it
                // starts from timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String seconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(seconds);
                            // Remaining time is scaled to 0–100 relative to the full duration, not
                            // the resumed length. With duration 40, the divisor is 400, so 40000
                            // ms gives 100 and 20000 ms gives 50; integer division drops
                            // fractions.
                            final int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (MainActivity10.this.sharedPref.getBoolean("voz", true)) {
                    String sound = MainActivity10.this.getResources().getString(R.string.sn_pause);
                    MainActivity10.this.ttsManager.initQueue(sound);
                }
                // Pausing only stops the GIF, speaks the cue and sets the flag; the countdown
                // stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the current timer cancels on its next tick
                // and its onFinish does nothing after this activity is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(sound + text);
                }
                // Going back leads to Pause_10, while going forward and finishing normally both
                // lead to Pause_11. overridePendingTransition(0, 0) removes the transition
                // animation, and finish() takes this screen off the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(sound + text);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the instance is not
                // needed. Pausing here keeps the countdown frozen while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so it visually empties from
        // the opposite side as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //START TEXT TO SPEECH
        ttsManager = new TTSManager();
        // The TTS engine is created before the first timer starts, because the timer's finish path
        // and the handlers call initQueue on it.
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created; later restarts come only
        // from the continue button.
        long durationInMilliseconds = this.duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {

                    // Cancelling from inside onTick is how every pause takes effect; timeRemaining
                    // keeps the value from the previous tick.
                    cancel();
                } else {
                    String seconds = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(seconds);
                    final int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ran out while paused or cancelled must not advance the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation is restarted whenever the activity becomes visible again and stopped
        // in onStop, so it does not animate off screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wraps a confirm-exit dialog whose constructor does all the work. Only the exit button
     * leaves; the close button, the continue button and a tap outside only dismiss it, and the
     * countdown stays paused until the activity's own continue button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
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
                    // isCanceled is set before finishing so that any timer still alive cannot fire
                    // onCountdownFinish and open a pause screen after exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exiting returns to the Clase1ActivityMusculo1 screen rather than to whatever
                    // screen was below this one.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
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
     * Runs only from an onFinish that was neither paused nor cancelled. It zeroes the bar, plays
     * the whistle if "pito" is on, announces the next exercise if "voz" is on, and then replaces
     * this activity with Pause_11 without an animation.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (this.sharedPref.getBoolean("voz", true)) {
            String sound = this.getResources().getString(R.string.pausa);
            String descanso = ejercicioNext;
            this.ttsManager.initQueue(sound + descanso);
        }

        Intent intent = new Intent(this, Pause_11.class);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner ad with a test-device request and attaches a listener whose
     * callbacks currently do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before the banner view has been looked
        // up in onCreate.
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
        // The timer is cancelled on destroy so its callbacks do not touch views or start
        // activities after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
