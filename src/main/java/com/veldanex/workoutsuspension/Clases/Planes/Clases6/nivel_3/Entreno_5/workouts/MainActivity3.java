/*
 * Runs one timed exercise of a workout session. It shows the exercise name and an animated GIF
 * read from the app's assets, then counts down 45 seconds in a text display and a progress bar.
 * When the countdown ends it plays a whistle, speaks a cue naming the next exercise and opens
 * Pause_4. Pause, info, share, close and Back only raise isPaused, and the running timer notices
 * on its next tick and cancels itself, leaving the last value in timeRemaining for Continue to
 * build a new timer from. The arrows also set isCanceled, announce a cue and replace this screen
 * with Pause_3 or Pause_4, while voice and whistle follow the "voz" and "pito" preferences.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, fixed at 45 in onCreate; it sets the first timer's length and,
     * times 10, is the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Raised by every control that interrupts the exercise and cleared only by Continue; the timer
     * is not stopped directly but cancels itself on the first tick that sees this flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left; like isPaused it stops ticks, and it also keeps
     * onFinish from opening a pause screen after the arrows or the exit dialog have already
     * navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, starting at 0; Continue builds its new
     * timer from this value rather than from the full duration.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    /**
     * ejercicioName is spoken when skipping back; ejercicioNext, the following exercise, is spoken
     * when skipping forward or when the countdown ends; the first four also go to the detail
     * screen.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioNext, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog only halts the animation and raises isPaused, so the countdown
                // stops at its next tick and stays stopped after the dialog closes until Continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                //cuadro de dialogo
                new DialogInfoClases6Nivel3Entreno5(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        ejercicioNext = getResources().getString(R.string.z01);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        TextView textview = (TextView) findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if it cannot be opened or read the exception
            // is ignored, the view stays empty and the countdown still runs.
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown halts while the detail screen is open and stays halted on return
                // until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // We get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 45, so the first timer runs 45 * 1000 = 45000 ms and progress divides by 450.
        duration = Integer.parseInt("45");

        // Get the AdView reference
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Load the banner ad
        setUpBottomBanner();

        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A press while running is ignored; both flags are cleared before the new timer
                // starts, otherwise its first tick would see them and cancel it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Inicia el temporizador desde el tiempo restante
                long millisInFuture = timeRemaining;
                // The previous timer may not have ticked since the pause and so may not have
                // cancelled itself yet; cancelling here keeps two timers from writing to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    // Same tick logic as the first timer; duration is still 45, so a restart from
                    // 30000 ms begins at progress 30000 / 450 = 66, continuing the original scale
                    // rather than refilling the bar.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto con los segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está en pausa o cancelado, detén el temporizador
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Activity de la siguiente pausa
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when "voz" is on; a missing preference counts as
                // on.
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String introduccion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(introduccion);
                }
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String introduccion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(introduccion);
                }
                // The flag is raised after the cue is queued; the timer stops at its next 100 ms
                // tick, and timeRemaining keeps the last displayed value.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambiar a otra actividad
                isPaused = true;
                // Raising both flags before finishing stops any later tick from touching the views
                // and any onFinish from also opening Pause_4.
                isCanceled = true;
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String pause = getResources().getString(R.string.pausa);
                    String Text2Speech = ejercicioName;
                    ttsManager.initQueue(pause + Text2Speech);
                }
                // The left arrow goes to Pause_3 and announces the current exercise name. The
                // right arrow and the natural end of the countdown both go to Pause_4 and announce
                // the next exercise.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so Back on the pause screen
                // does not return here.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambiar a otra actividad
                isPaused = true;
                isCanceled = true;
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String pause = getResources().getString(R.string.pausa);
                    String Text2Speech = ejercicioNext;
                    ttsManager.initQueue(pause + Text2Speech);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //cuadro de dialogo
                new DialogCerrarRutina(MainActivity3.this);
                // Close shows the exit dialog and pauses; only the dialog's Salir button leaves,
                // while the other two dismiss it with the exercise still paused.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Get the views from our layout files
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.timer);
        // Rotating the bar 180 degrees draws it mirrored, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        // Inicializa el objeto TextToSpeech
        ttsManager = new TTSManager();
        // Created after the listeners that use it; those listeners run only after onCreate returns
        // on the main thread, when this field is already set.
        ttsManager.init(this);

        // Inicia el temporizador
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms across 45000 ms; each tick either updates the display or, once a flag
        // is set, cancels the timer, which is how pausing takes effect.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Seconds use integer division, so 44999 ms shows 44 and the final 999 ms show 0.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto con los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 45000 / 450 = 100 at the start, 22500 / 450 = 50 halfway, and anything below
                    // 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está en pausa o cancelado, detén el temporizador
                    cancel();
                }
            }
            public void onFinish() {
                // A finish after a pause or exit is ignored, so only an uninterrupted run plays
                // the whistle and opens Pause_4.
                if (isPaused || isCanceled) return;
                // Activity de la siguiente pausa
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, without checking isPaused
        // and without touching the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the countdown keeps running while the activity is not
        // visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //cuadro de dialogo
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        // Back never leaves directly; it behaves like the close button, showing the exit dialog
        // and pausing.
        isPaused = true;
    }

    /**
     * Called when the countdown finishes
     */
    private void onCountdownFinish() {
        // We change the progress progressBar to 0
        progressBar.setProgress(0);

        // After the time finishes, if the whistle is activated, we play it
        boolean beep = sharedPref.getBoolean("pito", true);
        // The whistle plays unless "pito" is set to false; a missing preference counts as on.
        if (beep) SoundPool.playWhistle(getApplicationContext());

        boolean speech = sharedPref.getBoolean("voz", true);
        if (speech) {
            String pause = getResources().getString(R.string.pausa); // Pause
            String Text2Speech = ejercicioNext;
            ttsManager.initQueue(pause + Text2Speech);
        }
        // Cambiar a otra actividad
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        // Opens the same pause screen as the right arrow and finishes this one with no transition,
        // advancing the workout by one step.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Load the banner ad into the AdView
     */
    private void setUpBottomBanner() {
        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is sent before the listener is attached; both callbacks are empty, so
        // loading and closing the ad change nothing on this screen.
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
     * Called when returning to our activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    /**
     * Called when leaving our activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /**
     * Called before destroying our activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer when the activity is destroyed, which also follows the finish calls made
        // by the arrows and onCountdownFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * All work happens in the constructor, which builds and shows the dialog; callers keep no
     * reference to the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also closes the dialog, again leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });

            // if button is clicked, leave the routine and go back to the plan screen
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the pending timer before the task is cleared, so it cannot
                    // later open Pause_4.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, and the plan screen is then started as a fresh activity.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
