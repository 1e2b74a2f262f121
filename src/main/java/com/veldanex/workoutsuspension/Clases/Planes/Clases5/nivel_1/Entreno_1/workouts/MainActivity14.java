/*
 * Runs one timed exercise step of a workout. It shows a looping GIF loaded from assets and counts
 * down 35 seconds, updating a numeric label and a progress bar every 100 ms. When the count ends
 * it hands over to the Pause_15 screen. Two flags, isPaused and isCanceled, are shared by every
 * button handler and both countdown instances; a running timer checks them on each tick and
 * cancels itself once either is set. Pausing stores the last tick's remaining time in
 * timeRemaining, and the resume button starts a fresh timer from that value. Voice prompts go
 * through a TTSManager and depend on the "voz" preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    private AdView mBottomBanner;


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds. It is multiplied by 1000 for the first timer and used again as a
     * divisor when the progress bar is rescaled on resume.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back; a running timer sees it on its next tick and
     * cancels itself, so the countdown stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the step (left, right, exit), so no late tick or onFinish can start
     * another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it is the starting length
     * of a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(MainActivity14.this);
            }
        });

        // Texts and asset names for the current exercise; ejercicioNext is only spoken when moving
        // forward.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext =getResources().getString(R.string.z75);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is ignored and the view stays empty while
        // the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them as extras for the
        // detail screen.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ima = findViewById(R.id.ejer14);
        ima.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen only sets isPaused; the countdown stays stopped after
        // returning until the user presses continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Load preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds; preferences are loaded but not used for the length.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

         ImageView continuar = findViewById(R.id.continuar);
         continuar.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Acts only when paused, so repeated taps cannot start several timers.
                     if (!isPaused) return;
                     gifImageView.startAnimation();
                     isPaused = false;
                     isCanceled = false;
                     // Resuming starts a fresh timer from the last remaining time recorded by
                     // whichever timer was running; the old one is cancelled first.
                     long duration = timeRemaining;
                     // The old timer may still be queued until its next tick, so it is cancelled
                     // before being replaced.
                     if (countDownTimer != null) {
                         countDownTimer.cancel();
                     }
                     countDownTimer = new CountDownTimer(duration,100) {
                     public void onTick(long millisUntilFinished) {
                         if (!isPaused && !isCanceled) {
                             textView.setText("" + (millisUntilFinished / 1000));
                             // The local duration above holds milliseconds and shadows the field,
                             // so the field is named explicitly; 35 * 10 = 350 ms per percent, the
                             // same scale as the first timer.
                             int progress = (int) (millisUntilFinished / (MainActivity14.this.duration * 10));
                             progressBar.setProgress(progress);
                             timeRemaining = millisUntilFinished;
                         } else {
                             cancel();
                         }
                     }
                     public void onFinish() {
                         if (isPaused || isCanceled) return;
                         onCountdownFinish();
                     }
                 };
                 countDownTimer.start();
                     // The "voz" preference defaults to true, so prompts are spoken unless it was
                     // turned off.
                     if (sharedPref.getBoolean("voz", true)) {
                         String sn_weiter =getResources().getString(R.string.sn_weiter);
                         ttsManager.initQueue(sn_weiter);
                     }
                 }
             }

        );

                // Pause stops the GIF and sets the flag but does not cancel the timer; the timer
                // cancels itself on its next tick after recording timeRemaining.
                ImageView pausa = findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_pause_14 = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sn_pause_14);
                        }
                        isPaused = true;
                    }
                });
                ImageView left = findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set before leaving so that any tick still pending cancels
                        // the timer and onFinish does nothing.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa_14 = getResources().getString(R.string.pausa);
                            String name = ejercicioName;
                            ttsManager.initQueue(pausa_14 + name);
                        }
                        // Pause_14 is the previous screen; the zero transition swaps activities
                        // without animation, and finish() keeps this step off the back stack.
                        Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
                // Skipping forward goes to Pause_15, the same target as a natural finish, but it
                // skips the whistle.
                ImageView right = findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa_14 = getResources().getString(R.string.pausa);
                            String next = ejercicioNext;
                            ttsManager.initQueue(pausa_14 + next);
                        }
                        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        // The dialog is shown before the flag is set; either order works, because only the
        // dialog's exit button ends the step.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The progress bar is rotated 180 degrees so that it empties toward the other side as the
        // value falls from 100 to 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners that use it; clicks can only reach
        // those listeners once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // The divisor is 35000 / 100 = 350, so 35000 ms left gives 100 and 17500 ms
                    // gives 50; the label shows whole seconds, rounded down.
                    int progress = (int) (millisUntilFinished / (duration / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // A timer that ran out while paused or canceled does not advance the workout.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }


        };
        countDownTimer.start();
    }

//PLAY PAUSE EN GIF

    @Override
    protected void onStart() {
        super.onStart();
        // Restart the GIF when the screen becomes visible again; onStop stops it. The countdown is
        // not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Back does not call super: it opens the exit dialog and pauses instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish while neither flag is set. It zeroes the bar, plays the
     * whistle if "pito" is on (default true), and announces the next exercise if "voz" is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //AL ACABAR LA CUENTA ATRAS
         if (sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());
         }

        // COMENZAR SIGUIENTE EJERCICIO
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioString = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioString);
        }
        // The activity finishes after launching the rest screen, so returning from it does not
        // land on a finished countdown.
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // DIALOGO SALIR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background. The close icon and
         * the continue button only dismiss it, so the step stays paused until the user presses
         * continue on the main screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside leaves the same paused state as the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting marks the step canceled so a pending tick or finish does nothing. It then
            // clears this task's activities and opens the plan screen for this workout.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set listeners for the ads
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
        // The banner is looked up in onCreate, so the null check guards only against a missing
        // view in the layout.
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
        // Cancelling here stops a timer that is still ticking, so it cannot touch views or start
        // the next screen after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
