/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF, then counts 35
 * seconds down in 100 ms steps on a text view and a progress bar. When the count ends it whistles,
 * optionally speaks the next exercise, and replaces itself with Pause_10. Every control that
 * interrupts or leaves the exercise only raises the shared isPaused and isCanceled flags. The
 * running CountDownTimer reads those flags on each tick and cancels itself, keeping the last
 * remaining time in timeRemaining so the continue button can start a fresh timer from there.
 * Spoken cues go through TTSManager and depend on the "voz" preference, and the whistle depends on
 * "pito".
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; the click handlers that speak only run after onCreate has
     * returned, so they see it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption (info, detail, pause, share, close, back, left, right) and cleared
     * only by the continue button, which is also the only way the countdown resumes.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * onTick and onFinish both check this, so a timer still running after the user left neither
     * updates the views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value, so resuming does not restart the full 35 seconds.
     */
    private long timeRemaining = 0;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, fixed at 35 in onCreate; it sets the first timer's length (35 ×
     * 1000 = 35000 ms) and is the divisor in the progress formula.
     */
    private int duration;

    //Ejercicios
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer before the info dialog is built; the
                // countdown stays paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;  // Pause the timer
                DialogInfoClases5Nivel1Entreno11 dialogInfo = new DialogInfoClases5Nivel1Entreno11(MainActivity9.this);
            }
        });

        // Title, description, GIF asset name, video id and next-exercise name are fixed for this
        // screen; title, description and next name come from string resources, so they follow the
        // device language.
        final String titulo = getResources().getString(R.string.z64);
        String desc = getResources().getString(R.string.Desc_z64);
        String gif = "z64.gif";
        String video = "kJTcAzsC1Go";
        String next = getResources().getString(R.string.z65);

        TextView titleText = findViewById(R.id.titulo);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        titleText.setText(titulo);

        // Load gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view; if the asset
        // cannot be opened the exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //buttons, strings, names.
        this.ejercicioName = titulo;
        // Kept in fields so the left and right handlers and onCountdownFinish can speak the
        // current or the next exercise name.
        this.ejercicioDesc = desc;
        this.ejercicioGif = gif;
        this.ejercicioVideo= video;
        this.ejercicioNext = next;

        // Final copies captured by the detail listener below and forwarded as intent extras to
        // DetailActivityClases.
        final String finalTitulo = titulo;
        final String finalDesc = desc;
        final String finalGif = gif;
        final String finalVideo = video;

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;  // Pause the timer

                // Opens the detail screen on top of this one without finishing it, so the user
                // comes back here with the timer still paused.
                Intent intent = new Intent(MainActivity9.this,DetailActivityClases.class);
                intent.putExtra("titulo",finalTitulo);
                intent.putExtra("desc",finalDesc);
                intent.putExtra("gif",finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is written as a string and parsed, giving duration = 35.
        String timeStr = "35";
        duration = Integer.parseInt(timeStr);

        // Advertising
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //boton continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the timer is running, so a tap cannot restart the countdown from
                // the last saved timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer normally cancelled itself on its first tick after the pause;
                // cancelling again makes sure only the new timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new countdown timer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // If paused or canceled, cancel the timer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by duration × 10: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50, and the value
                            // falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cue for resuming, spoken only when the "voz" preference is on; a missing
                // preference counts as on.
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // Only the flag is set; the running timer sees it on its next 100 ms tick and
                // cancels itself, leaving timeRemaining at the previous tick's value.
                isPaused = true;  // Pause the timer
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;  // Pause the timer
                // Both flags are raised before leaving, so this finishing activity's timer stops
                // touching the views and cannot call onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // The "pausa" string and the current exercise name are joined with no
                    // separator in between.
                    ttsManager.initQueue(voz + ejerName);
                }
                // Left opens Pause_9 and right opens Pause_10. Timer expiry also opens Pause_10,
                // the same as pressing right.
                Intent intent = new Intent(MainActivity9.this,Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;  // Pause the timer
                isCanceled = true;
                // Speaks the same cue as onCountdownFinish ("pausa" plus the next exercise) but
                // moves on at once, without waiting for the timer.
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(voz + nextExercise);
                }
                Intent intent = new Intent(MainActivity9.this,Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the timer paused in the same click, before the next
                // tick can run.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;  // Pause the timer
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;  // Pause the timer
                // Pausing before the share chooser keeps the countdown from running out while the
                // chooser covers the screen.
                WebIninit();
            }
        });

        //Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //clases voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converted to long before multiplying, giving 35000 ms for the first timer.
        long durationMs = (long) duration * 1000;
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If paused or canceled, cancel the timer
                    cancel();
                } else {
                    // Whole seconds by integer division, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF each time the screen becomes visible again, for example on return from
        // DetailActivityClases; the timer is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of closing the activity; super.onBackPressed
     * is not called.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;  // Pause the timer
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed and keeps no state of
     * its own; closing it with the close or continue button leaves the exercise paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Setting up the buttons to close the dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Close the dialog
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised before finishing so no pending tick or onFinish of this activity's
                    // timer acts after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity before Clase5Nivel1Entreno11 starts, so back from there
                    // does not return to the exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Close the dialog
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish after it passed the pause and cancel checks. It resets
     * the bar, plays the whistle when "pito" is on (default on), speaks "pausa" plus the next
     * exercise, and replaces this screen with Pause_10 with no transition animation.
     */
    private void onCountdownFinish() {
        // Reset the progress bar.
        progressBar.setProgress(0);

        //Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz
        if (sharedPref.getBoolean("voz",true)) {
            String voz = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(voz + nextExercise);
        }
        //Intent next.
        Intent intent11 = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent11);
        overridePendingTransition(0,0);
        finish();
        return;
    }

    // Share the app's store link
    private void WebIninit() {
        // Sends the store link as plain text through the system chooser; nothing is returned to
        // this activity.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    //Publi
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty, so
        // the ad's load result does not change the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner so the ad view is paused and resumed
        // together with the screen.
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
        // Cancelling here keeps ticks from reaching the views of a destroyed activity, for example
        // after finish() from left, right or onCountdownFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
