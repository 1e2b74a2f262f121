/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise GIF from assets and
 * counts down 50 seconds with a progress bar and a seconds label. When the count ends, it may
 * whistle and speak the next item, then replaces itself with Pause_12. The flags isPaused and
 * isCanceled are shared by every button handler and both timer bodies: handlers set them, and the
 * timer callbacks read them to stop ticking and to skip the finish navigation. Resume builds a
 * fresh timer from timeRemaining, the last value stored by an active tick. The arrows jump to
 * Pause_11 or Pause_12, and close or Back opens an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Filled by the tick formula, which yields 100 at the full 50000 ms and 50 at 25000 ms, so the
     * bar falls toward 0 as time runs out.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, Back and arrow handlers, and cleared only by resume.
     * While true, the next tick cancels its timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or the exit button in the dialog); it blocks ticks
     * and the finish navigation like isPaused, and only resume clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while active; resume starts its new timer
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * Filled once in onCreate; ejercicioName is spoken by the left arrow, and ejercicioNext by the
     * right arrow and by onCountdownFinish.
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

        // Listeners wired here use ttsManager, progressBar and textView, which are assigned
        // further down; clicks are only delivered after onCreate returns, when all of them are
        // set.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick while the info dialog is open; only resume continues the count.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(MainActivity11.this);
            }
        });


        // Set the text
        ejercicioName = getResources().getString(R.string.trx_01);
        // Name, description and next label all come from the same string resource; the name
        // becomes the title and is also passed to the detail screen.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory with IOUtils and handed to the GifImageView as
        // bytes; an IOException is caught with no action, so the screen then runs without the
        // animation.
        InputStream gifInputStream = null;
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imd1 = findViewById(R.id.ejer11);
        imd1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the four values under the keys titulo, desc, gif and
                // video; this screen's timer stays paused until resume is pressed.
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Read for the voz and pito keys, each treated as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // The fixed text 50 gives a 50-second exercise: 50000 ms for the first timer and a
        // progress divisor of 500.
        duration = Integer.parseInt("50");


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner loads into mBottomBanner, so the view must be looked up first.
        setUpBottomBanner();


        ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(v -> {

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // The earlier timer is cancelled so two instances never update the same views. The new
            // one runs the same callbacks as the first timer, with timeRemaining as its length and
            // 100 as its interval.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // If resume is pressed before any active tick ran, timeRemaining is still 0 and
            // becomes the new timer's length.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Share of the full duration: with duration 50, 37400 ms left gives 37400
                        // / 500 = 74.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Stored only on active ticks, so the value frozen at pause is the one
                        // resume continues from.
                        timeRemaining = millisUntilFinished;
                    } else {
                        // A paused or leaving screen stops this instance; resume replaces it with
                        // a new timer instead of restarting it.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Keeps a timer that ends after the user paused or left from opening Pause_12.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

            // Mostrar mensaje
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }


        });


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(v -> {

            // The timer is not cancelled here; its next tick sees isPaused and cancels itself, so
            // the seconds label freezes at the last active tick.
            gifImageView.stopAnimation();

            // Mostrar mensaje
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }

            // Indicar que está en pausa
            isPaused = true;
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(v -> {
            // Indicar que está en pausa
            isPaused = true;
            // Both flags are set before navigating so the old timer cannot start a second
            // transition; the spoken text is the pausa string joined to ejercicioName.
            isCanceled = true;

            // Mostrar mensaje
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa);
                String nextExercise = ejercicioName;
                ttsManager.initQueue(text + nextExercise);
            }

            // Redireccionar a la pausa anterior
            Intent intent = new Intent(MainActivity11.this, Pause_11.class);
            // The zero animation ids make the switch to Pause_11 instant, and finish removes this
            // screen so Back does not return to it.
            startActivity(intent);

            overridePendingTransition(0, 0);

            finish();


        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(v -> {
            // Indicar que está en pausa
            isPaused = true;
            // Works like the left arrow but speaks ejercicioNext and goes to Pause_12, the same
            // screen the timer opens on finish.
            isCanceled = true;

            // Mostrar mensaje
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa);
                String nextExercise = ejercicioNext;
                ttsManager.initQueue(text + nextExercise);
            }

            // Redireccionar a la siguiente pausa
            Intent intent = new Intent(MainActivity11.this, Pause_12.class);
            startActivity(intent);

            overridePendingTransition(0, 0);

            finish();

        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once; isPaused stops the
                // countdown while the user decides.
                new DialogCerrarRutina(MainActivity11.this);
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

                // Offers a plain-text share of a fixed URL through a chooser; the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Configurar el ProgressBar y el TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Iniciar el manager de voz
        ttsManager = new TTSManager();
        // Must be ready before any handler or onCountdownFinish calls initQueue.
        ttsManager.init(this);

        // Configurar el CountDownTimer
        long millisInFuture = duration * 1000;
        // First countdown: 50000 ms with interval 100. Each active tick shows whole seconds left
        // (49999 ms shows 49) and records timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, without reading isPaused; the
        // timer state is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the exit dialog
        // and pauses.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer's onFinish saw neither flag set. Resets the bar, whistles if pito
     * is on, speaks if voz is on, then opens Pause_12 with no transition and finishes.
     */
    private void onCountdownFinish() {
        // Resetear el progresBar
        progressBar.setProgress(0);

        // Mostrar alerta de cuenta regresiva
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Mostrar mensaje
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(text + nextExercise);
        }

        // Redireccionar a la siguiente pausa
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);

        overridePendingTransition(0, 0);

        finish();

    }



    /**
     * Has no fields or methods; its constructor builds, wires and shows the dialog, so creating an
     * instance is its whole effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog cuadroDailogo = new Dialog(c);
            cuadroDailogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuadroDailogo.setCancelable(true);
            cuadroDailogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadroDailogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Listener
            ImageView botonCerrar = cuadroDailogo.findViewById(R.id.buttonCerrar);
            Button botonSalir = cuadroDailogo.findViewById(R.id.buttonSalir);
            Button botonContinuar = cuadroDailogo.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; isPaused stays true, so the
            // countdown stays stopped until resume is pressed.
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadroDailogo.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a timer ending meanwhile does not open Pause_12;
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity before Clase7ActivityNivel_3 starts.
                    isCanceled = true;
                    cuadroDailogo.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cuadroDailogo.dismiss();
                }
            });

            cuadroDailogo.show();
        }
    }



    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty, so load
        // and close events change nothing here.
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

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps later ticks or onFinish from updating views or opening Pause_12
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





}
