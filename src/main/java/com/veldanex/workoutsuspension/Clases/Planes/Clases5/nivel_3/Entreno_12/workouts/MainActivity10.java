/*
 * Runs one 40-second exercise screen in a workout sequence. It shows the exercise's title and
 * asset GIF, and counts down with a seconds readout and a progress bar. When the countdown reaches
 * zero it replaces itself with Pause_11. The shared flags isPaused and isCanceled tie the timer to
 * the buttons: interrupting buttons set isPaused, the timer's onTick then cancels itself, and the
 * continue button builds a new timer from timeRemaining. The arrows set both flags and jump to
 * Pause_10 or Pause_11. Spoken cues and a whistle depend on the "voz" and "pito" preferences, and
 * a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the initial timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10) derive from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; a running timer checks it on each tick and
     * cancels itself, and onFinish does nothing while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving via the arrows or the exit dialog; only the continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last uninterrupted tick; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Filled once in onCreate; ejercicioNext holds the following exercise's name, used in the
     * spoken cue when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused halts the countdown at its next tick while
                // the info dialog is open; the continue button is needed to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(MainActivity10.this);
            }
        });


        // Localized name and description of the current exercise, the GIF file name in assets, and
        // a video id that is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened the
            // IOException is swallowed, the view stays empty and the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise data under the keys titulo, desc, gif
                // and video; the exercise stays paused on return.
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so duration is always 40 seconds here.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while paused, so taps during a running countdown never start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the earlier timer before replacing the field, so only one timer drives
                // the readout and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales time left to 0–100: with duration 40 the divisor is 400, so
                            // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or cancel stops this timer; timeRemaining keeps
                            // the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Prevents a timer that was interrupted near the end from still advancing
                        // to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once, but the countdown only stops itself when its next tick
                // sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // onFinish from launching a second pause screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sn_next = ejercicioName;
                    // Announces the pause followed by the name of this exercise, since the user
                    // returns through Pause_10 to repeat it.
                    ttsManager.initQueue(pausa + sn_next);
                }
                // Opens the pause screen without a transition animation, and finish() keeps this
                // screen off the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sn_next = ejercicioNext;
                    ttsManager.initQueue(pausa + sn_next);
                }
                // Same destination as a countdown that runs out, so skipping ahead and finishing
                // normally both lead to Pause_11.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. If the dialog is dismissed without
                // exiting, the exercise stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity10.this);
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
                // Shares a fixed link as plain text through the system chooser; the exercise is
                // paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and shrinks toward the other end as
        // progress falls from 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners above are registered; they read the field only when clicked,
        // by which time onCreate has assigned it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms; the readout truncates millis / 1000, so for example 39500 ms
        // displays 39.
        int durationInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as after returning from
        // the detail or share screens; the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never leaves directly; it opens the exit
        // dialog and pauses instead.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; isPaused stays true, so the
            // screen's continue button is still needed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any late timer callback from opening a pause screen.
                    // finishAffinity clears this task's activities with the same affinity before
                    // Clase5Nivel3Entreno12 starts, so Back from there does not return into the
                    // workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class));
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
     * Runs when the timer reaches zero undisturbed. It optionally plays a whistle (pref "pito")
     * and speaks the next exercise (pref "voz"); both default to on. Then it replaces this screen
     * with Pause_11 without any transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String sn_next = ejercicioNext;
            ttsManager.initQueue(pausa + sn_next);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Builds a request that registers DEVICE_ID as a test device. The listener's callbacks are
        // empty, so load and close events trigger nothing.
        adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner; the null check covers a layout without the banner view.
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
        // Cancelling here stops the timer from calling onTick or onFinish on a destroyed activity;
        // the banner is then released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
