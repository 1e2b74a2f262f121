/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a countdown, then moves on to a pause screen. The countdown timer's callbacks
 * share the isPaused, isCanceled and timeRemaining fields with the button listeners. Pausing makes
 * the running timer cancel itself on its next tick, and Continue starts a fresh timer from the
 * saved remaining time. When the count ends, or the left or right button is pressed, the activity
 * may whistle and speak through TTSManager, then starts Pause_13 or Pause_14 and finishes itself.
 * A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Read for the "voz" (spoken cues) and "pito" (whistle) flags, both defaulting to true when
     * unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;
    /**
     * isPaused stops the timer on its next tick and keeps onFinish from advancing; isCanceled is
     * also set when the screen is being left, so a late callback cannot start a second screen.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last millisUntilFinished seen by a running tick; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the start time and as the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No Girar Pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown; nothing here
                // resumes them, so the user has to press Continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno22(MainActivity13.this);
            }
        });

        // Archivos Ejercicio
        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        ejercicioGif = "z95.gif";
        ejercicioVideo = "CtCXpxIJpZs";
        ejercicioNext = getResources().getString(R.string.z76);

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            InputStream is0 = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is0);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise fields, captured by the info listener below and sent as
        // extras to DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this,DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown never gets a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Uses the last ticked value, so resuming continues where the paused timer stopped
                // rather than from the full duration.
                long timeRemainingFinal = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemainingFinal, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining time as a percentage of duration: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself on the first tick after a pause or cancel,
                            // leaving timeRemaining at the previous tick's value.
                            cancel(); // Detener el CountDownTimer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after the user paused or left must not open
                        // the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAleman);
                }
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAleman);
                }
                // The countdown is not cancelled here; it stops at its next tick, when it sees
                // this flag.
                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so any tick or finish still pending on the
                // old timer does nothing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.pausa);
                    String textoAleman2 = textoAleman + ejercicioName;
                    ttsManager.initQueue(textoAleman2);
                }
                // Left goes to Pause_13 with no animation, and finish() removes this exercise from
                // the back stack.
                Intent intent1 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.pausa);
                    String textoAleman2 = textoAleman + ejercicioNext;
                    ttsManager.initQueue(textoAleman2);
                }
                // Right goes to Pause_14, the same target as when the countdown finishes.
                Intent intent1 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the dialog's own buttons decide whether
                // the routine is left.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // initialize progressBar and textView
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it empties from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // inicializar TextToSpeech engine
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so spoken cues from the buttons and from
        // onCountdownFinish have an engine to queue on.
        ttsManager.init(this);

        // iniciar la cuenta regresiva
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same progress formula as the Continue timer, so resuming does not make the
                    // bar jump.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el CountDownTimer
                }
            }

            @Override
            public void onFinish() {
                // Same guard as the Continue timer: only an unpaused, uncancelled countdown
                // advances the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible; onStop stops it again.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the exit confirmation instead of closing the activity, and pauses the
        // countdown meanwhile.
        new MainActivity13.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuando la cuenta regresiva haya terminado, pasar a la pausa siguiente
    private void onCountdownFinish() {
        // The last tick may leave a small value such as 1, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoAleman = getResources().getString(R.string.pausa);
            String textoAleman2 = textoAleman + ejercicioNext;
            ttsManager.initQueue(textoAleman2);
        }
        Intent intent1 = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        // Finishing keeps this exercise screen out of the back stack once the pause screen is
        // shown.
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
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
        // Resume the banner ad.
        if (mBottomBanner != null) {
            // Keeps the banner ad in step with the activity's resume and pause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the bottom banner AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or finish runs against views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the bottom banner AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation from its constructor; creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto){
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close icon.
            dialog.setCancelable(true);
            // Transparent window background so only the shape drawn by the dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // Continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so a pending timer callback cannot start a
                    // pause screen while exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then starts
                    // Clase6Nivel2Entreno22 fresh.
                    finishAffinity();
                    Intent nextScreen = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(nextScreen);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon this only dismisses; the timer resumes only through the
                    // Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
