/*
 * Shows one timed workout exercise with a looping GIF, a 40-second countdown, spoken cues and a
 * banner ad. onCreate wires the buttons and starts the first timer, which writes the seconds left,
 * a progress value and timeRemaining on each tick. The pause, info, share, close and back actions
 * stop the GIF and set isPaused, and the timer cancels itself on its next tick; continue rebuilds
 * the timer from timeRemaining. The left arrow opens Pause_13, while the right arrow and the
 * natural end call into Pause_14, each after setting isCanceled and finishing this screen.
 * DialogCerrarRutina confirms leaving the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds per exercise, set to 40 in onCreate. That gives 40000 ms for the first timer and a
     * progress divisor of 400.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick and finish. Continue only acts when this flag is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set just before leaving the screen, so a late tick or finish cannot navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick, and the start value for the timer that continue
     * creates.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * All five are filled at the start of onCreate. ejercicioNext is the name spoken when moving
     * forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Override Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(MainActivity13.this);
            }
        });

        // Title and description come from the same string resource.
        ejercicioName = getResources().getString(R.string.trx_20);

        ejercicioDesc = getResources().getString(R.string.trx_20);

        // An asset file name that is read into the GIF view below. The video value is only
        // forwarded to the detail screen.
        ejercicioGif = "trx_20.gif";

        ejercicioVideo = "66fminpAxmw";

        ejercicioNext = getResources().getString(R.string.trx_07);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Any IOException leaves the GIF view empty, and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Pauses before opening the detail screen and passes the exercise fields under the
            // keys titulo, desc, gif and video.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get the SharedPrefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the duration in seconds
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Continue button
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this check, a press while running would restart the timer from a stale
                // timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value, which is still 0 if no tick had run.
                long durationMillis = timeRemaining;

                // The old timer is canceled before being replaced, so only one timer updates the
                // shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown is paused or canceled
                        if (isPaused || isCanceled) {
                            // Canceling here leaves timeRemaining at the value from the previous
                            // tick, which is what continue resumes from.
                            cancel(); // Pause or cancel the countdown
                        } else {
                            // Update the TextView to show the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress of the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 12000
                            // ms gives 30.
                            progressBar.setProgress(progress);

                            // Save the remaining time for later use
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Prevents a paused or departing screen from opening Pause_14.
                        if (isPaused || isCanceled) return;
                        // Proceed to the next step when the countdown is finished
                        onCountdownFinish();
                    }
                }.start();

                // Tell the user to continue
                if (sharedPref.getBoolean("voz", true)) {
                    // voz defaults to true when the preference is absent.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // Pause button
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GIF stops here. The timer keeps its schedule until its next tick sees
                // isPaused and cancels.
                gifImageView.stopAnimation();
                // Tell the user that it's a break
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Pause or cancel the countdown
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause or cancel the countdown
                isPaused = true;
                // Both flags go up before navigating, so any tick still pending cancels the timer
                // and onFinish returns.
                isCanceled = true;
                // Tell the user to go back
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String exercise_name = ejercicioName;
                    // Going back announces the current exercise name.
                    ttsManager.initQueue(next + exercise_name);
                }
                // Going back leads to Pause_13 while forward and normal completion lead to
                // Pause_14, so this screen sits between those two pause steps.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // No transition animation, and finish() keeps this screen out of the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause or cancel the countdown
                isPaused = true;
                isCanceled = true;
                // Tell the user to move to the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    // The announcement names the upcoming exercise, matching the Pause_14 screen
                    // that follows.
                    String exercise_name = ejercicioNext;
                    ttsManager.initQueue(next + exercise_name);
                }
                // The same target as onCountdownFinish, so skipping and completing lead to the
                // same screen.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the countdown stays paused
                // while it is open.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The exercise stays
                // paused when the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize the ProgressBar and rotate it
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrored by 180 degrees so the bar shrinks toward the other end.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        // The listeners above only use ttsManager on click, which cannot happen before onCreate
        // finishes assigning it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set the duration of the countdown timer in milliseconds
        long durationMillis = duration * 1000;

        // The first run of the countdown follows the same tick and finish logic as the timer that
        // continue builds.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the countdown is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // Pause or cancel the countdown
                } else {
                    // Update the TextView to show the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress of the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time for later use
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Proceed to the next step when the countdown is finished
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible and onStop halts it. isPaused is
        // not changed by either.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behavior, which would finish the activity, and pauses the
     * countdown while the dialog is shown.
     */
    @Override
    public void onBackPressed() {
        // Ask before leaving the routine
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Method to be called when the countdown finishes
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Play a sound cue
        if (sharedPref.getBoolean("pito", true)) {
            // pito defaults to true, so the whistle plays unless it is turned off.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Tell the user to move to the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String exercise_name = ejercicioNext;
            ttsManager.initQueue("" + next + exercise_name);
        }

        // finish() after starting Pause_14 removes this screen, so going back from there does not
        // return to a completed countdown.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Methods
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity, and it is destroyed in onDestroy.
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
        // Stops timer callbacks from reaching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Método para mostrar el cuadro de diálogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirm dialog. Only the exit button changes state, and the close
         * and continue buttons leave isPaused set.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog without leaving.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Close and continue only dismiss the dialog, so the user must press continue on the
            // screen to resume the countdown.
            bcerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled silences pending timer callbacks. finishAffinity finishes this
                    // activity and those below it sharing its affinity, and then
                    // Clase6Nivel2Entreno6 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    MainActivity13.this.startActivity(new Intent(MainActivity13.this.getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });
            bcontinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
