/*
 * Runs one timed exercise of a workout: it shows the exercise's name and looping GIF, counts down
 * 40 seconds with a progress bar, then hands off to a pause screen. The countdown and every button
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only raises a flag, and the
 * running timer cancels itself on its next tick. Resuming builds a fresh timer from the last
 * remembered remaining time. A natural finish or the right button goes to Pause_14, the left
 * button goes to Pause_13, and the close dialog can leave for the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Restarts the GIF each time the screen becomes visible; gifImageView is already set because
     * onCreate runs before onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF while the screen is hidden; the countdown is left as it is here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly: it opens the close dialog and pauses, so the running timer
     * stops on its next tick while the user decides.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Created near the end of onCreate, after the listeners are attached; they read it only when
     * clicked, by which time it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and navigation actions and cleared only by the
     * resume button; both timers check it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise (left, right, exit dialog) so a still-scheduled timer neither
     * updates views nor fires onCountdownFinish; resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0L;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, also the base of the progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;

    //GIF
    private GifImageView gifImageView;
    /**
     * Exercise texts and asset names set in onCreate and reused for the detail screen and spoken
     * cues; ejercicioNext is the name announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

            // The info icon pauses the exercise and opens the plan's info dialog; resuming is left
            // to the resume button.
            ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
            buttonInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases6Nivel2Entreno12(MainActivity13.this);
                }
            });

            ejercicioName = getResources().getString(R.string.z49);
            ejercicioDesc = getResources().getString(R.string.Desc_z49);
            ejercicioGif = "z49" + ".gif";
            ejercicioVideo = "P7nsub4t6AE";
            ejercicioNext = getResources().getString(R.string.z43);

            ImageView titulo_back = findViewById(R.id.image);
            titulo_back.setImageResource(R.drawable.clases_06);

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // Reads the whole GIF asset into memory; if it is missing or unreadable the
            // IOException is ignored and the view simply shows no animation.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            // Final local copies so the anonymous listener below can capture them.
            final String titulo_info = ejercicioName;
            final String desc_info = ejercicioDesc;
            final String gif_info = ejercicioGif;
            final String video_info = ejercicioVideo;

            ImageView ejer = findViewById(R.id.ejer13);
            ejer.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = findViewById(R.id.info);
            // Tapping the info area pauses and opens the detail screen, passing title,
            // description, GIF and video id under the keys titulo, desc, gif and video.
            info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titulo_info);
                    intent.putExtra("desc", desc_info);
                    intent.putExtra("gif", gif_info);
                    intent.putExtra("video", video_info);
                    startActivity(intent);
                }
            });


            sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);
            // Fixed length of 40 s: the first countdown runs 40000 ms and progress is millis /
            // 400.
            duration = Integer.parseInt("40");

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            ImageView continuar = this.findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Does nothing unless paused, so pressing resume while running never starts a
                    // second timer.
                    if (!isPaused) return;

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Cancels the previous timer object before the reference is replaced, so it
                    // can no longer tick.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Starts from the remembered time, e.g. paused at 23400 ms left: the new timer
                    // counts down 23400 ms and the display resumes at 23.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            // Any pause or cancel flag makes the timer stop itself on its next
                            // tick, at most 100 ms later.
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Percentage left: 20000 ms left with duration 40 gives 20000 /
                                // 400 = 50.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                // Stored only while running, so a pause keeps the value from the
                                // last tick.
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        public void onFinish() {
                            // A timer that reaches zero after a pause or leave must not advance to
                            // the next screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();

                    // Spoken cue only when the voz preference is on, which is the default when it
                    // was never set.
                    if (sharedPref.getBoolean("voz", true)) {
                        final String value = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(value);
                    }
                }
            });

            ImageView pausa = this.findViewById(R.id.pausa);
            // Pause stops the animation, speaks the pause cue if voz is on and raises the flag;
            // the remaining time stays in timeRemaining for resume.
            pausa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();

                    if (sharedPref.getBoolean("voz", true)) {
                        final String value = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(value);
                    }
                    isPaused = true;
                }
            });

            ImageView left = this.findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Both flags are set so the old timer, which may still tick before finish()
                    // takes effect, neither updates views nor triggers onCountdownFinish.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        final String value = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioName;
                        // Announces the pausa text followed by this exercise's name.
                        ttsManager.initQueue(value + ejercicio);
                    }
                    // Going back leads to the pause screen before this exercise, while the right
                    // button and the natural finish lead to Pause_14.
                    Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                    startActivity(intent);
                    // Zero animations make the swap to the pause screen instant; finish() removes
                    // this exercise from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView right = this.findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Skips ahead to the same pause screen the natural finish uses, announcing the
                    // next exercise's name.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        final String value = getResources().getString(R.string.pausa);
                        String nom = ejercicioNext;
                        ttsManager.initQueue(value + nom);
                    }

                    Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView close = findViewById(R.id.buttonClose);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the back button: the dialog opens and the exercise pauses.
                    DialogCerrarRutina dialogCerrarRutina = new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                // Sharing pauses the exercise, then opens the system chooser with a plain-text
                // store link.
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotated 180 degrees so the bar is drawn mirrored and empties from the other end as
            // progress falls from 100 to 0.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            // The TTS engine is initialised with this activity before any cue can be spoken.
            ttsManager.init(this);
            // The first run covers the full length: 40 * 1000 = 40000 ms, ticking every 100 ms.
            long millisInFuture = duration * 1000;
            // Same tick and finish logic as the resume timer; the two must stay alike, since
            // either one can be the run that finishes.
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            };
            countDownTimer.start();
    }

    /**
     * Confirmation dialog for back and close; constructing an instance shows it at once, so
     * callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog_cerrar_rutina = new Dialog(context);
            dialog_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the exercise
            // paused.
            dialog_cerrar_rutina.setCancelable(true);
            dialog_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; the exercise stays paused
            // until the resume button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_cerrar_rutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit marks the timer cancelled, clears this task's activities with
                    // finishAffinity, then opens the plan screen fresh.
                    isCanceled = true;
                    dialog_cerrar_rutina.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_cerrar_rutina.dismiss();
                }
            });
            dialog_cerrar_rutina.show();
        }
    }

    /**
     * Runs once a countdown ends unpaused: empties the bar, whistles if pito is on, announces the
     * next exercise if voz is on, then moves to Pause_14 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String value = getResources().getString(R.string.pausa);
            final String nom = ejercicioNext;
            ttsManager.initQueue(value + nom);
        }

        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * listener callbacks do nothing.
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

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
     * onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels the countdown so no tick or finish callback touches views or starts a screen after
     * this activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
