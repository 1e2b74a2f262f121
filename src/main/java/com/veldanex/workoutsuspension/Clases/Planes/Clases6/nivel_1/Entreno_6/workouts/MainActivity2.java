/*
 * Runs one timed exercise of a suspension-training routine, showing its title, an animated GIF
 * read from the assets and a 35-second countdown with a progress bar, and speaking cues through
 * TTSManager while the "voz" preference is on. The timing rests on a CountDownTimer that ticks
 * every 100 ms. The pause-type buttons only set isPaused or isCanceled, and the running timer
 * cancels itself on its next tick, leaving the last remaining time in timeRemaining. The continue
 * button builds a fresh timer from that saved value. When time runs out, or the user skips left or
 * right, the activity opens the matching pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private TTSManager ttsManager = null;

    /**
     * Exercise data set once in onCreate; name and description are passed to the detail screen,
     * and ejercicioName and ejercicioNext are spoken before leaving.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;

    // Declaracion
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the starting time and is the divisor for the progress
     * percentage.
     */
    private int duration;
    /**
     * Stops the countdown, since each tick checks this flag and cancels the timer; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving (skip or exit), so a tick or onFinish that still arrives
     * does nothing and does not open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, so that a resumed timer starts from the point where
     * the countdown stopped.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so a rotation never recreates the activity and starts
        // a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Para el gif
                gifImageView.stopAnimation();

                // Pongo el flag pausa en verdadero
                isPaused = true;

                // Lanzo el cuadro de dialogo
                new DialogInfoClases6Nivel1Entreno6(MainActivity2.this);
            }
        });

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z63);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read leaves the GIF view empty, but the rest of the screen and the timer
        // still start.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        // These final copies can be captured by the anonymous click listener below, which puts
        // them into the intent for DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Para el gif
                gifImageView.stopAnimation();

                // Pongo el flag pausa en verdadero
                isPaused = true;

                // Lanzo la actividad
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtengo el sharedPref y la duracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which makes startTime 35 * 1000 = 35000 ms below.
        duration = Integer.parseInt("35");

        // Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Continuar
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only after a pause, so pressing continue while the timer runs cannot start
                // a second timer in parallel.
                if (!isPaused) return;
                // Reanudo el gif
                gifImageView.startAnimation();

                // Pongo el flag pausa en falso
                isPaused = false;
                // isCanceled is cleared as well, otherwise the new timer would cancel itself on
                // its first tick.
                isCanceled = false;

                // Contador repetición desde el punto de pausa
                long timeRemaining = MainActivity2.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer reads the same flags as the one started in onCreate, which is
                // cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The remaining time as a percentage of the full length: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // The field is named through MainActivity2.this because the local
                            // timeRemaining above hides it.
                            MainActivity2.this.timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String beginningWorkout = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(beginningWorkout);
                }
            }
        });


        // Pausa
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Para el gif
                gifImageView.stopAnimation();

                // The spoken cue is queued, but the timer itself only stops at its next tick, when
                // it sees isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String beginningWorkout = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(beginningWorkout);
                }

                // Pongo el flag pausa en verdadero
                isPaused = true;
            }
        });


        // Izquierda
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Esto es para poder pausar el contador
                isPaused = true;
                // isCanceled keeps a late onFinish from calling onCountdownFinish after this
                // activity has already moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity2.this.ejercicioName;
                    // Going back announces the pause followed by the current exercise name, while
                    // the right button announces the next exercise.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent;
                intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);

                // Turns off the transition animation so the switch to the pause screen appears
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Derecha
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Esto es para poder pausar el contador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity2.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent;
                intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown from its constructor. Pausing here means the timer stays
                // stopped even if the dialog is dismissed, until continue is pressed.
                new MainActivity2.DialogCerrarRutina(MainActivity2.this);

                // Para el gif
                gifImageView.stopAnimation();

                // Pongo el flag pausa en verdadero
                isPaused = true;
            }
        });


        // ShareButton
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Para el gif
                gifImageView.stopAnimation();

                // Pongo el flag pausa en verdadero
                isPaused = true;

                // Compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store listing through the system chooser. The countdown
                // stays paused when the user comes back.
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Progreso Inicial
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as the progress value falls from 100 it empties from
        // the opposite end.
        progressBar.setRotation(180);

        // Texto Inicial
        textView = findViewById(R.id.timer);

        // TTSManager is created here, before any click can arrive, so the listeners above, which
        // use ttsManager, run only after it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 35 * 1000 = 35000 ms, widened to long.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 34999 ms is displayed as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // A timer that finishes after a pause or skip has been requested must not open
                // Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Cuadro de dialogo para salir
        new DialogCerrarRutina(this);

        // Para el gif
        gifImageView.stopAnimation();

        // Pongo el flag pausa en verdadero
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor. No instance is kept, so each call
     * creates a separate dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Enlazar los views
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Botón cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close and continue buttons only dismiss the dialog and leave isPaused
                    // set, so the user must press the screen's continue button to restart the
                    // timer.
                    dialog.dismiss();
                }
            });

            // Botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar rutina
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities; the overview screen of the
                    // routine, Clase6Nivel1Entreno6, is then started fresh.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class);
                    startActivity(intent);
                }
            });

            // Botón Continuar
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
     * The shared end of a completed countdown: it plays the whistle and announces the next
     * exercise if the preferences allow, then goes to Pause_3, the same screen as the right
     * button.
     */
    private void onCountdownFinish() {
        // Reinicio el progressBar
        progressBar.setProgress(0);

        // Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent;
        intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the ad library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are left empty, so the banner's load and close events change nothing on
        // screen.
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
        // The AdView is forwarded the activity's resume and pause so it can resume and pause its
        // own loading together with the screen.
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
        // Cancelling here stops ticks from writing to views after the activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
