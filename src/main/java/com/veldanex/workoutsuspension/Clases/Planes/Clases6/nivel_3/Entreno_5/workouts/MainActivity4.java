/*
 * Runs one timed exercise of a workout: it shows the exercise name, a GIF loaded from assets and a
 * 45-second countdown with a progress bar and seconds label, and speaks cues through TTSManager
 * while the "voz" preference is on. The countdown and all buttons share the isPaused and
 * isCanceled flags. Pausing only sets a flag; the running timer cancels itself on its next tick
 * and leaves timeRemaining for the resume button, which starts a fresh timer from it. When the
 * countdown ends, or the right arrow is pressed, Pause_5 opens and this activity finishes; the
 * left arrow opens Pause_4 instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise length in seconds; also the divisor base for the progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; every running timer checks it on each tick and
     * stops itself, so no button cancels the timer directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is being left; unlike isPaused, the resume button clears it too, and
     * onFinish uses it to skip the end-of-exercise navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new timer from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving on to
     * Pause_5.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Registered as a test device in every banner ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before the dialog opens freezes both the
                // animation and the countdown until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true; // Set isPaused to true
                new DialogInfoClases6Nivel3Entreno5(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView fragmentId = (ImageView) findViewById(R.id.image);
        fragmentId.setImageResource(R.drawable.clases_06);

        TextView fragmentId1 = (TextView) findViewById(R.id.titulo);
        fragmentId1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the
            // IOException is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infobtn = findViewById(R.id.info);
        infobtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Set isPaused to true
                Intent n = new Intent(MainActivity4.this, DetailActivityClases.class);
                n.putExtra("titulo", titulo);
                n.putExtra("desc", desc);
                n.putExtra("gif", gif);
                n.putExtra("video", video);
                startActivity(n);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 45 seconds, so the countdown runs for 45000 ms.
        String durationStr = "45";
        duration = Integer.parseInt(durationStr);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the exercise, so a second timer is never started
                // over one that is still running.
                if (!isPaused) return;
                // Start the animation
                gifImageView.startAnimation();

                // Reset the pause and cancel states
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet reached the tick where it would
                // stop itself, so two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start a new CountDownTimer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer if it's paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining time to a percentage: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 400 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after the user paused or left must not open
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Start the voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created in onCreate before any listener can fire, so it is
                    // ready here.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the animation
                gifImageView.stopAnimation();

                // Pause the timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here; the countdown stops at its next 100 ms tick, and
                // timeRemaining keeps the value of the last tick that ran before it.
                isPaused = true; // Set isPaused to true
            }
        });


        // Stop the CountDownTimer when leaving the activity
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first so the running timer stops at its next tick and its
                // onFinish cannot also start Pause_5.
                isPaused = true; // Set isPaused to true
                isCanceled = true; // Set isCanceled to true

                // Start the voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);
                }
                Intent n = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(n);
                // Passing 0 for both animations switches to the pause screen with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Stop the CountDownTimer when leaving the activity
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Set isPaused to true
                isCanceled = true; // Set isCanceled to true
                // Start the voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                // Same target screen as onCountdownFinish, so skipping ahead behaves like
                // finishing the exercise, except that no whistle plays.
                Intent n = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(n);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnEndWorkout = findViewById(R.id.buttonClose);
        btnEndWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so closing the dialog with either of its dismiss buttons
                // leaves the exercise paused until the resume button is pressed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true; // Set isPaused to true
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Set isPaused to true
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast to long keeps the millisecond product out of int arithmetic.
        final long durationInMillis = (long) duration * 1000;

        // Modify the CountDownTimer to check if the activity is paused
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer if it's paused or canceled
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever the pause state is.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the exercise and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true; // Set isPaused to true
    }


    /**
     * Handles the on finish process when the countdown timer is finished.
     * If the sound is on, it runs the sound and if the voice is on, then it runs the
     * voice feature, then changes to the pause screen.
     */

    private void onCountdownFinish() {
        // Clears the bar, because the last onTick usually fires before the timer reaches zero, so
        // the bar would otherwise keep a small leftover value.
        progressBar.setProgress(0);
        // The whistle follows the "pito" preference and the spoken cue follows "voz"; both default
        // to on when the key was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }
        Intent n = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(n);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            /* * Showing Exit Dialogue */
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Marks the exercise canceled so a timer that still reaches its end does not
                    // open Pause_5 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the plan screen started next is not stacked on top of old exercise screens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext() , Clase6Nivel3Entreno5.class));

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device, so test ads are served on that device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty; the listener reacts to no ad events.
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
        // The null checks guard against lifecycle calls arriving when the banner was never found
        // in the layout.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks cannot update views or start Pause_5 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
