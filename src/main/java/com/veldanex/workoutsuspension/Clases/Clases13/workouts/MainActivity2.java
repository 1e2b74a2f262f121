/*
 * Runs one timed step of a workout routine: it shows the exercise title, an animated GIF read from
 * the assets, and a 40-second countdown as whole seconds and a progress bar. When the "voz"
 * preference is on it speaks cues, and at the end it whistles if "pito" is on and moves to
 * Pause_3. The button handlers and the timer callbacks share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only raises a flag, the running timer cancels itself on its next
 * tick, and continue builds a new timer from the last remaining time. The left and right buttons
 * jump to Pause_2 or Pause_3, and back or close opens an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Shows the remaining whole seconds, for example 39 while 39999 ms are left, because the tick
     * value is divided by 1000 with integer division.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; the timer callbacks check it, and continue acts
     * only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so that a later tick or finish of
     * the old timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused; it is 0 until the
     * first such tick, and continue restarts from it.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is spoken when this step ends or is skipped forward, so the user hears
        // which exercise follows.
        ejercicioName = getResources().getString(R.string.z41);
        ejercicioDesc = getResources().getString(R.string.Desc_z41);
        ejercicioGif = "z41.gif";
        ejercicioVideo = "dfI5p6mjDFo";
        ejercicioNext = getResources().getString(R.string.z42);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_13);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF image
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen works without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous info listener can capture them and pass them as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        // More Info
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick, so after coming back from the detail screen the user must tap
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it sets both the start time (duration * 1000) and the progress
        // divisor (duration * 10).
        duration = Integer.parseInt("40");

        // Dialog info button
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases13NoEquip(MainActivity2.this);
            }
        });

        // Reklame Werebeflaeche
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming always needs an earlier pause, because only paused states leave the
                // timer cancelled.
                if (!isPaused) return;
                // Continuar el gif
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its first tick
                // checks them and would otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Reanudar el timer
                long remainingTime = timeRemaining;
                // Cancelling the previous instance before replacing the reference keeps it from
                // firing further callbacks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 100..0 scale: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String m_textNext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(m_textNext);
                }
            }
        });

        // Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el gif
                gifImageView.stopAnimation();

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String m_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(m_text);
                }

                isPaused = true;
            }
        });

        // Anterior
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before finishing, so a tick or onFinish still pending on
                // the running timer does not also open Pause_3.
                isPaused = true;
                isCanceled = true;

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String textoEjercicio = ejercicioName;
                    // Going back speaks the pause text followed by the current exercise name,
                    // since Pause_2 leads back to this exercise.
                    ttsManager.initQueue(textoPausa + textoEjercicio);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // A zero transition removes the animation, and finish takes this screen off the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String textoEjercicio = ejercicioNext;
                    // Skipping forward speaks the same cue and opens the same Pause_3 screen as a
                    // countdown that runs out.
                    ttsManager.initQueue(textoPausa + textoEjercicio);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close Button
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the flag below pauses the
                // countdown while it is open.
                new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 the countdown starts at 40000 ms.
        long remainingTime = duration * 1000;
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the timer built by continue; a change to one has to be copied
                // to the other.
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
                // Guards against the timer running out after a pause, a skip or an exit, which
                // would otherwise open Pause_3 as well.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, while the countdown stays
        // paused until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds, wires and shows the exit dialog in its constructor; no reference is kept. Its close
     * icon and continue button only dismiss it, so isPaused stays true and the user resumes with
     * continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the dialog be dismissed by back or an outside tap, with the
            // same effect as continue.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Continuar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exiting returns to the routine's overview activity; this screen has already
                    // been finished.
                    startActivity(new Intent(MainActivity2.this.getApplicationContext(), Clase13Activity.class));
                }
            });

            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Only reached from onFinish while neither flag is set, that is when the countdown ran out
     * uninterrupted.
     */
    private void onCountdownFinish() {
        // Emptied explicitly because the last tick may have left a value above 0.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice
        if (sharedPref.getBoolean("voz", true)) {
            String m_text_2 = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(m_text_2 + ejercicioSiguiente);
        }

        // Same destination as the right arrow, so running out and skipping forward both lead to
        // Pause_3.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener's callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        String testDeviceId = DEVICE_ID;
        AdRequest newRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        mBottomBanner.loadAd(newRequest);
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
        // The null checks keep these lifecycle calls from failing if the banner view was not
        // found.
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
        // Cancelling here stops the countdown when the activity is destroyed, so no tick keeps
        // writing to its views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
