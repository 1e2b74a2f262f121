/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title, a GIF read from
 * assets and a 35-second countdown, then moves to the pause screen Pause_15 when time runs out or
 * the user skips forward, or to Pause_14 when going back. The timer callbacks and the buttons
 * share the isPaused and isCanceled flags: any handler that sets one makes the next tick cancel
 * the timer, and onFinish acts only while both are false. The resume button builds a new timer
 * from timeRemaining, which each live tick updates. Voice cues and the end whistle follow the
 * "voz" and "pito" default preferences, and a bottom banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created and initialised near the end of onCreate; the speaking handlers and
     * onCountdownFinish use it, and by the time any click or timer callback arrives it is set.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds. The timer multiplies it by 1000 for milliseconds, and the
     * progress formula divides by duration*10, which maps the full span to 100.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * True stops the countdown at its next tick, and the resume button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the back and forward buttons and the dialog's exit so a pending tick cancels the
     * timer and onFinish cannot also open Pause_15; resume clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button restarts from it.
     * It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioName;

    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    // Ad banner
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused so the countdown halts at its next tick; the
                // info dialog is only constructed here and its instance is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 dialogInfo = new DialogInfoClases4Nivel1Entreno1(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);

        ejercicioDesc = (getResources().getString(R.string.Desc_z43));

        ejercicioGif = "z43.gif";

        ejercicioVideo = "4h8Kr1iYGqs";

        ejercicioNext = getResources().getString(R.string.z75);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Nombre del ejercicio
        TextView textoTitulo = (TextView)findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Leer archivo de recurso
        try {
            // Reads the whole asset into memory before handing the bytes to the view; if the file
            // cannot be opened, the catch leaves the view without bytes and the countdown still
            // runs.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, se continúa sin animación
        }

        // Variables finales
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView buttonImage = findViewById(R.id.ejer14);
        buttonImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens halts the countdown; it restarts only
                // when the user presses the resume button after coming back.
                isPaused = true;
                // The listener captures the final copies made above; the detail screen receives
                // the title, description, GIF asset name and video string under the keys titulo,
                // desc, gif and video.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set duration for the countdown timer
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Initialize the button
        ImageView pauseContinue = findViewById(R.id.continuar);

        // Set onClickListener for the button
        pauseContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard, a press while the timer runs would stack a second timer on
                // the running one; resuming is only possible after something has set isPaused.
                if (!isPaused) return;
                // Reanudar rotación del GIF
                gifImageView.startAnimation();

                // Reanudar
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador
                long timeRemaining = MainActivity14.this.timeRemaining;
                // The local timeRemaining declared above shadows the field, so it holds the value
                // saved by the last live tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a fresh timer from the saved time, because the earlier one,
                // cancelled first, cannot be restarted. If timeRemaining is still 0, the new timer
                // finishes at once and moves on to Pause_15 just as a full countdown would.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds left, floored: 34950 ms displays 34, and the final
                            // second displays 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 35: progress is ms / 350, so 35000 ms
                            // gives 100, 17500 gives 50 and anything under 350 gives 0, since
                            // integer division floors.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Writes the field through MainActivity14.this, not the local copy, so
                            // a later pause and resume continues from this point.
                            MainActivity14.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, the first tick that arrives stops this
                            // timer, leaving timeRemaining at the value of the previous live tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or a navigation does nothing,
                        // so Pause_15 is opened at most once by this path.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Reproducir sonido de reanudar si está habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String toSayContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSayContinue);
                }
            }
        });

        // Initialize the button
        ImageView pause = findViewById(R.id.pausa);

        // Set onClickListener for the button
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener rotación del GIF
                gifImageView.stopAnimation();

                // Reproducir sonido de pausa si está habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    // Only the flag set below stops the timer: the running countdown notices it on
                    // its next tick and cancels itself, keeping timeRemaining for the resume
                    // button.
                    String toSayPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSayPause);
                }

                // Pausar
                isPaused = true;
            }
        });

        // Initialize the button
        ImageView previous = findViewById(R.id.left);

        // Set onClickListener for the button
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels at its next tick
                // and cannot call onCountdownFinish after Pause_14 has started.
                isPaused = true;
                isCanceled = true;

                // Reproducir sonido de pausa si está habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String toSayPause = getResources().getString(R.string.pausa);
                    String ejercicioNameSer = ejercicioName;
                    // Announces the pause text followed by this exercise's own name, while the
                    // forward button and the natural end announce ejercicioNext.
                    ttsManager.initQueue(toSayPause + ejercicioNameSer);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Zero animation ids suppress the transition, and finish removes this screen so
                // going back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Initialize the button
        ImageView next= findViewById(R.id.right);

        // Set onClickListener for the button
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Reproducir sonido de pausa si está habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String toSayPause = getResources().getString(R.string.pausa);
                    String ejercicioNextSer = ejercicioNext;
                    ttsManager.initQueue(toSayPause + ejercicioNextSer);
                }

                // Skipping forward opens the same Pause_15 screen that onCountdownFinish opens
                // when time runs out.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Dialog
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the helper builds and shows the close dialog; the GIF and countdown
                // stay paused after it is dismissed, until the resume button is pressed.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share intent through a system chooser titled "Share with",
                // after pausing the GIF and countdown like the info buttons do.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Start the progress bar from high to low
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTSManager for text-to-speech
        ttsManager = new TTSManager();
        // TTSManager gets this activity as its context.
        ttsManager.init(MainActivity14.this);

        // Start the countdown timer; ticks stop it once paused or canceled
        long timerDuration = duration * 1000;
        // duration * 1000 is computed as an int, 35000 here, then widened to long. Ticks every 100
        // ms update the display with the same formulas as the resume timer.
        CountDownTimer timer = new CountDownTimer(timerDuration, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();
        // Kept in the field so the resume button can cancel it before replacing it, and so
        // onDestroy can cancel it.
        countDownTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, matching the stop in
        // onStop; on first launch onCreate has already started it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving and pauses the countdown, the same as the
        // close button.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish while neither flag is set. It empties the bar, whistles
     * if "pito" allows it, speaks the next exercise if "voz" allows it, then replaces this screen
     * with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play sound based on preference
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Play siguiente based on preference
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextSer = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNextSer);
        }

        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close dialog entirely in its constructor, so callers only create an
     * instance; as an inner class it can set this activity's isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarRutina.setCancelable(true);
            // A transparent window background leaves only the layout's own content visible.
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeDialog = cerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = cerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = cerrarRutina.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick or finish callback. finishAffinity then
                    // closes this activity and those below it in the task with the same affinity,
                    // and Clase4Nivel1Entreno1 is started fresh.
                    isCanceled = true;
                    cerrarRutina.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog: isPaused stays true, so the countdown
                    // resumes only through the resume button.
                    cerrarRutina.dismiss();
                }
            });

            cerrarRutina.show();
        }
    }

    // Set up bottom banner ad and listener
    private void setUpBottomBanner() {
        // Request an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request marks DEVICE_ID as a test device; the listener attached below does nothing
        // on load or close.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener to listen for ad events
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
        // Forwards the activity's resume and pause to the banner so its ad work follows the
        // screen.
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
        // Cancelling here means no tick or finish callback runs on this destroyed activity, for
        // example after finish from the forward button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
