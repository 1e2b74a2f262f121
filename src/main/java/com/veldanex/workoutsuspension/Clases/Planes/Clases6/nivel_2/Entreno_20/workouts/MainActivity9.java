/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, an animated GIF
 * read from assets, and a 35-second countdown with a seconds label and a progress bar, then hands
 * off to a pause screen. Every button and both timers share the isPaused and isCanceled flags. A
 * timer checks them on each tick and cancels itself when either is set, keeping the remaining
 * milliseconds in timeRemaining so Continue can build a fresh timer from there. An unhindered
 * finish goes through onCountdownFinish to Pause_15. The arrows jump straight to Pause_9 or
 * Pause_15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.Clase6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.DialogInfoClases6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Read only for the "voz" (spoken cues) and "pito" (whistle) booleans, both treated as true
     * when never stored.
     */
    private SharedPreferences sharedPref;

    /**
     * All five are set once in onCreate. ejercicioName feeds the title, the detail screen and the
     * left-arrow cue. ejercicioNext is spoken by the right arrow and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Only ejer11 to ejer15 are assigned in onCreate, and only to hide them. The ejer9 icon is set
     * through a local variable of the same name.
     */
    ImageView ejer9;
    ImageView ejer8;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Countdown length in seconds, set to 35 in onCreate. It sets both the timer length (35 * 1000
     * = 35 000 ms) and the progress divisor (35 * 10 = 350).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info icon, info area, pause, share, close, back and both arrows, and cleared only
     * by Continue. Each timer reads it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and the dialog's exit button, and cleared by Continue. Both onFinish
     * bodies return early while it or isPaused is set.
     */
    private boolean isCanceled = false;
    /**
     * Last count a running timer stored on a tick. Continue starts its new timer from this value.
     * It stays 0 until the first tick stores something.
     */
    private long timeRemaining = 0;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused, so the running timer cancels itself on its
                // next tick while the dialog is up. Only Continue starts counting again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(MainActivity9.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z38);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = this.getResources().getString(R.string.z15);


        ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // On an IOException while opening or reading the asset, setBytes and startAnimation are
        // skipped and onCreate carries on.
        gifImageView = this.findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These final locals are what the detail-screen listener below captures and sends as
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer9 = this.findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the keys titulo, desc, gif (the asset file name)
                // and video. The same keys are used by the plan screen in the other file.
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35. millisInFuture below becomes 35 000 ms, and each tick divides by 35 * 10 =
        // 350.
        duration = Integer.parseInt("35");

        /* Establecemos Banner Ad */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* Será llamado al pulsar en "Continuar" */
        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps unless isPaused is set.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any existing timer is cancelled before a new one is built from the stored count.
                // For example, a pause at 12 400 ms gives a new 12 400 ms timer whose first tick
                // shows 12 and progress 12400 / 350 = 35.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 350, so 35 000 ms maps to 100, 17 500 ms to 50 and 0
                            // to 0. The bar shows the share of the 35 seconds still left, out of a
                            // maximum of 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Continue does nothing while the countdown runs, so only one timer counts down.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only when "voz" is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = MainActivity9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });

        /* Será llamado al pulsar en otro lugar de la pantalla para pausar el entrenamiento */
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag. The running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last stored count.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = MainActivity9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
                isPaused = true;
            }
        });

        /* Al pulsar en la flecha izquierda nos lleva al ejercicio anterior */
        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer stops on its next tick
                // and its onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = MainActivity9.this.getResources().getString(R.string.pausa);
                    String frase2 = ejercicioName;
                    ttsManager.initQueue(frase + frase2);
                }
                // overridePendingTransition(0, 0) removes the switch animation. finish() takes
                // this step off the back stack, so Back on Pause_9 does not return here.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Al pulsar en la flecha derecha nos lleva al siguiente ejercicio */
        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same cancel as the left arrow, so the countdown cannot also fire
                // onCountdownFinish and open Pause_15 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = MainActivity9.this.getResources().getString(R.string.pausa);
                   String frase2 = ejercicioNext;
                    ttsManager.initQueue(frase + frase2);
                }
                // This is the same destination that onCountdownFinish opens when the time runs
                // out.
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Será llamado al pulsar en la X */
        ImageView cerrar = this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Dismissing it with the X
                // or its continue button leaves isPaused set, so the countdown stays stopped until
                // Continue is tapped.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Será llamado al pulsar para compartir el entrenamiento */
        ImageView compartir = this.findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed plain-text message through the system chooser. The step stays
                // paused after returning.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // ProgressBar a la izquierda
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill from the opposite side, so it shrinks that way
        // as the progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created before the first timer starts. Every spoken cue in this class goes through
        // initQueue.
        ttsManager.init(this);

        // The int product 35 * 1000 = 35 000 is widened to long.
        long millisInFuture = duration * 1000;
        // This first timer uses the same tick and finish logic as the one Continue builds, so
        // pausing works alike before and after a resume.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                // A timer stopped by a flag must not advance the sequence, so it returns before
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even while isPaused is set.
        // The countdown is not touched here or in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the same confirmation dialog as the X icon and
        // pauses the step.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Diálogo cerrar rutina */
    private class DialogCerrarRutina {
        /**
         * An inner class, so its buttons can set isCanceled and call finishAffinity and
         * startActivity on the enclosing activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature has to come before setContentView, which is why the title is
            // removed first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            /* Al pulsar en "Salir" se cierran las actividades y se vuelve a la pantalla del entreno */
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is raised first so the timer cannot reach onCountdownFinish.
                    // finishAffinity then closes this activity and those below it in the task that
                    // share its affinity, and the session screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
                }
            });

            // Only closes the dialog. Because isPaused is still set, the user resumes with the
            // Continue icon.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Runs only from an unhindered onFinish. The bar is set to 0 because the last tick may
        // have left it just above zero.
        progressBar.setProgress(0); // Restablecer la progressBar a 0
        // The whistle and the announcement of the next exercise play before switching to Pause_15.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase = MainActivity9.this.getResources().getString(R.string.pausa);
            String frase2 = ejercicioNext;
            // The cue is the localized pause word followed directly by the next exercise name,
            // with no separator added.
            ttsManager.initQueue(frase + frase2);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*****
     *
     * Inicia el Banner publicitario y sus características...
     *
     ******/

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device. The listener callbacks
        // below are empty.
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
        // The banner is resumed and paused with the activity. Only onDestroy touches the
        // countdown.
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
        // Cancelling here stops a timer from ticking or starting Pause_15 after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
