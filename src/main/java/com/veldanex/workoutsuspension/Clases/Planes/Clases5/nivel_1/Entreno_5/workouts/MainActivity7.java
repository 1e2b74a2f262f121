package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen. The left arrow leads to Pause_7, while the right arrow or the timer
 * running out leads to Pause_8. Every path that leaves this screen calls finish(), so it never
 * stays on the back stack.
 */
public class MainActivity7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * These are filled once in onCreate. ejercicioName is spoken when going back and ejercicioNext
     * when moving forward.
     */
    String ejercicioDesc, ejercicioGif, ejercicioName, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;


    private AdView mBottomBanner;

    /**
     * Both timers read this flag on every tick. Every pausing action sets it, and only continuar
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countdownTimer;
    /**
     * Set when the screen is being left. Unlike isPaused, it marks a timer that must never reach
     * onCountdownFinish, but continuar also clears it.
     */
    private boolean isCanceled = false;

    // Create a variable to store the remaining time of the countdown timer
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rotation would recreate the activity, and onCreate would start a fresh 40-second
        // timer. Locking portrait keeps the countdown from restarting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Find the ImageView element
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Stop the animation
                // Opening the info dialog pauses the timer as well as the animation. It restarts
                // only through continuar.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity7.this);
            }
        });

        // Gif and Info
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder. If it cannot be read, the exception is
            // ignored and the exercise runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The info listener reads these final copies, so it passes the values set above even if
        // the fields are reassigned later.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop the animation
                // The detail screen is shown on top of this one. The timer stays paused while it
                // is open, so time spent reading is not counted.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                // Pasar el título como extra en el intent
                intent.putExtra("titulo", title);
                //Pasar el desc como extra en el intent
                intent.putExtra("desc", desc);
                //Pasar el gif como extra en el intent
                intent.putExtra("gif", gifName);
                //Pasar el video como extra en el intent
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length in seconds. Both timers and the progress scale are derived from it.
        duration = Integer.parseInt("40");

        // Initialize the AdView banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is found, because setUpBottomBanner dereferences it.
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reset the countdown timer with the remaining time when the user pressed the pause icon
                long timeLeft = timeRemaining;
                // The flags were just cleared, so an older timer that has not yet cancelled itself
                // would see them clear and keep ticking. Cancelling it here leaves only the new
                // timer.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countdownTimer = new CountDownTimer(timeLeft, 100) {

                    public void onTick(long millisUntilFinished) {
                        // This timer cancels itself on the next tick (within 100 ms) once either
                        // flag is set. Clearing both flags before starting it keeps an earlier
                        // cancelled timer from coming back.
                        if (!isPaused && !isCanceled) {
                            // The display truncates to whole seconds, so 39999 ms shows 39 and
                            // anything under 1000 ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 40, the divisor is
                            // 400, so 40000 ms gives 100, 20000 ms gives 50 and under 400 ms gives
                            // 0. This assumes the bar's maximum is 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time variable when the timer is ticking
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer when paused or canceled
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause set during the last interval may never be seen by onTick. This
                        // check keeps such a timer from moving on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countdownTimer.start();

                //TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    // The "voz" preference counts as on when it has never been set.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only stops the animation and sets the flag. The timer stops on its next
                // tick, and continuar restarts from the last ticked value, so at most one 100 ms
                // tick is given back.
                gifImageView.stopAnimation(); // Stop the animation

                //TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer on its next tick. Without it,
                // onCountdownFinish could still fire after this activity has moved to Pause_7 and
                // open Pause_8 on top of it.
                isCanceled = true;

                //TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String lastExercise = ejercicioName;
                    ttsManager.initQueue(pausa + lastExercise);
                }

                // Going back leads to Pause_7 and going forward (or running out of time) leads to
                // Pause_8. finish() removes this screen from the back stack, and the zero-length
                // transition makes the switch instant.
                Intent pause = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pause);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();

            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                Intent pause = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(pause);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();

            }
        });

        ImageView x = findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the dialog
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation(); // Stop the animation
                // Same as the back button: this shows the confirmation and pauses the timer until
                // continuar is pressed.
                isPaused = true;

            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();

                // Coming back from the chooser leaves the timer paused until continuar is pressed,
                // although onStart restarts the GIF.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees so that the falling progress value empties it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // ttsManager is created here, after the click listeners are set but before any timer
        // starts. The listeners run only after onCreate returns, so they always see an initialised
        // manager.
        ttsManager = new TTSManager();
        // init receives this activity as its context.
        ttsManager.init(MainActivity7.this);

        // The total is in milliseconds, so 40 seconds gives 40000. The tick interval of 100 ms
        // sets how fast a pause takes effect.
        long totalMillis = duration * 1000;
        // totalMillis is computed in int before it is widened, so a duration above 2147483 seconds
        // would overflow.
        countdownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause is cooperative: the click handlers only set flags, and the timer cancels
                // itself on its next tick. timeRemaining keeps the last value seen before the
                // pause, and the continuar button restarts from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as the resume timer: with duration 40, 40000 ms left maps to 100
                    // and 20000 ms to 50. Changing duration keeps the bar filling from 100 without
                    // touching this line.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time variable when the timer is ticking
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer when paused or canceled
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countdownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. This means it animates
        // after returning from another screen even while the timer is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. The countdown keeps running while the screen is hidden
        // and can still reach onCountdownFinish.
        gifImageView.stopAnimation();
    }

    // Function to show the dialog when the user presses the back button
    @Override
    public void onBackPressed() {
        // Pausing here stops the timer, but closing the dialog does not clear the flag. The user
        // has to press continuar to restart it.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); // Stop the animation
        isPaused = true;

    }

    /**
     * A wrapper that builds and shows the dialog in its constructor. Only the call matters; the
     * reference the callers keep is never used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes the dialog without either button. isPaused stays set,
            // so the timer remains stopped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close the dialog when the "x" button is clicked
                    dialog.dismiss();
                }
            });

            // isPaused is already set by whoever opened the dialog. Setting isCanceled as well
            // makes sure no timer reaches onCountdownFinish after the workout is left.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leave the workout and go back to the training overview
                    isCanceled = true;
                    // finishAffinity clears every activity of this task before the training
                    // overview is started, so the back button cannot return into the workout.
                    dialog.dismiss();
                    MainActivity7.this.finishAffinity();
                    MainActivity7.this.startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                }
            });

            // This only closes the dialog. The countdown resumes only through the continuar icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close the dialog when the "Continuar" button is clicked
                    dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        }
    }


    /**
     * Runs once the timer reaches zero without being cancelled. It plays the whistle and announces
     * the next exercise, each only if its preference is on; both default to on when unset. Then it
     * moves on to Pause_8 the same way the right arrow does.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar (450 ms gives 1), so the bar is emptied
        // explicitly.
        progressBar.setProgress(0);
        //check the preference for pito and play the sound if necessary
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        MainActivity7.this.overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }

    private void setUpBottomBanner() {
        // Ad requests include DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new CustomAdListener());
    }

    /**
     * Both callbacks are empty, so ad events change nothing on this screen.
     */
    private class CustomAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner calls are null-guarded because the banner view is looked up in onCreate.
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
        // Cancelling here stops a timer whose flags were never set, such as one still running when
        // the system destroys the activity, from touching views or opening Pause_8 afterwards.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
