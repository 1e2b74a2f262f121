/*
 * Runs a 40-second countdown before the next exercise, showing that exercise's title, its animated
 * GIF from assets, a seconds counter, a progress bar and a bottom banner ad. The timer callbacks
 * and the buttons share state through isPaused, isCanceled and timeRemaining. The pause, info,
 * share, close and back actions set isPaused, which makes the running timer cancel itself on its
 * next tick. The continue button then builds a new timer from timeRemaining. A timer that finishes
 * while not paused or canceled optionally whistles and speaks the exercise name, depending on the
 * "pito" and "voz" preferences, then opens MainActivity12 and calls finishAffinity; the arrows
 * jump straight to MainActivity11 or MainActivity12.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Speaks the exercise names and the pause and continue prompts through initQueue, each time
     * only if the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress bar, since duration * 10
     * milliseconds is one percent of the full time.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    /**
     * Set by any action that interrupts the countdown; the timers read it on each tick and in
     * onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the dialog's exit button, so that a timer still
     * pending does nothing more.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, which the continue button uses as the length of the
     * resumed timer.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the previous exercise, spoken when the left arrow goes back.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Stops the GIF and pauses the countdown before constructing
                // DialogInfoClases4Nivel2Entreno1 with this activity.
                gifImageView.stopAnimation(); 
                isPaused = true;
                
                DialogInfoClases4Nivel2Entreno1 infoClases = new DialogInfoClases4Nivel2Entreno1(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);

        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

            try {

                // Reads the whole GIF asset into memory for GifImageView; if the asset can't be
                // opened, the IOException is ignored and no animation plays.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();

            }catch (IOException ignored) {}

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        // These locals are effectively final, so the click listener below captures the values they
        // hold at this point.
        String titu=ejercicioName;
        String des=ejercicioDesc;
        String g=ejercicioGif;
        String v=ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // it.
        setUpBottomBanner();

        nombre = findViewById(R.id.textPausa);
        nombre.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal "40" parses to 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt(("40"));

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped as its progress falls from 100 toward
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        /** INICIA TEMPORIZADOR **/
        long milisegundos = 1000 * duration;

        // Created with a 100 ms tick interval and 40000 ms in total.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override public void onTick(long millisUntilFinished) {

                // A pause or cancel isn't handled by stopping the timer directly; the timer stops
                // itself here on its next tick, and timeRemaining keeps the value from the tick
                // before.
                if (isPaused || isCanceled) { cancel(); } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress in percent: 40000 / (40 * 10) = 100 at the start, 20000 / 400 = 50
                    // halfway, and 0 near the end.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override public void onFinish() {
                // Without this check, a timer that reached its end just as the user paused or left
                // would still move on to MainActivity12.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);

                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and the activities below it with the same
                // affinity, so the next exercise screen is left on top.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown; the dialog's close and
                // continue buttons only dismiss it, so the timer stays paused until the continue
                // button on this screen is tapped.
                DialogCerrarRutina rutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown and the GIF while the share chooser is open.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Resuming only makes sense after a pause; without this guard, a second timer
                // would start while the first one is still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    String ejerName = s;
                    ttsManager.initQueue(ejerName);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If the pause came before any tick, timeRemaining is still 0 and the resumed
                // timer starts with 0 ms.
                long milisegundos = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer is left
                    // to drive the text, the bar and the navigation.
                    countDownTimer.cancel();
                }
                CountDownTimer resumeTimer = new CountDownTimer(milisegundos, 100L) {

                    @Override public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Calcula el tiempo restante y actualiza el TextView y la ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same 40 * 10 divisor as the first timer, so the bar resumes
                            // at the percentage where it stopped; for example, 12300 ms gives 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            // Cancela el temporizador si se detiene o cancela
                            cancel();
                        }

                    }

                    @Override public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }

                        // Lógica al finalizar el temporizador
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                resumeTimer.start();
                // Stored back into the field so that onDestroy and the next resume cancel this
                // timer rather than the old one.
                countDownTimer = resumeTimer;
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the last value for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String s = getResources().getString(R.string.sn_pause);
                    String ejerName = s;
                    ttsManager.initQueue(ejerName);

                }
            }
        });

        /*ARROW*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself and its onFinish return
                // early, so this screen doesn't also open MainActivity12 after moving to the
                // previous exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);

                }

                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this activity is removed from
                // the stack.
                finish();
            }
        });

        /*ARROW*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Same flags as the left arrow, so the timer can't open MainActivity12 a second
                // time after this tap.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with the exit confirmation and pauses the
        // countdown; super.onBackPressed is not called.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back also closes it without
            // leaving or resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as canceled so that a pending finish can't start
                    // MainActivity12 after the activity has left for Clase4Nivel2Entreno1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }


    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID as a test device and loads it into the bottom
        // banner; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }


        });
    }

    /*
     * Reanundar o resume
     */

    @Override public void onResume() {
        super.onResume();
        // The null checks guard against the banner not having been found in the layout.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    /*
     * Pausar o pause
     */

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    /*
     * Destruir o destroy
     */

    @Override public void onDestroy() {
        super.onDestroy();
        // countDownTimer always holds the latest timer, either the first one or the one built on
        // resume, so cancelling it here stops the countdown that is currently active.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner !=null) { mBottomBanner.destroy(); }
    }
}
