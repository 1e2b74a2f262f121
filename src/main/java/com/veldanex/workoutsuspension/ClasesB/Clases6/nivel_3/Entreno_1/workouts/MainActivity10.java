/*
 * Runs one timed exercise screen of a suspension-training routine: it shows the exercise title and
 * an animated GIF read from assets, counts down 40 seconds on a progress bar and a text label,
 * then moves on to the Pause_11 screen. The isPaused and isCanceled flags are shared by every
 * button and by both countdown timers; a tick that sees either flag set cancels its timer, while
 * timeRemaining keeps the last ticked value so the Continuar button can start a fresh timer from
 * that point. Previous, next and natural completion all replace this activity with a pause screen
 * and announce the step by text-to-speech when the "voz" preference allows it. A close dialog,
 * also shown on Back, can leave the routine entirely, and a bottom ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The exercise content is set in onCreate from literal resource and asset names, and the targets
 * Pause_10 and Pause_11 fix this screen's place in the sequence.
 */
public class MainActivity10 extends AppCompatActivity {

    /**
     * Read for "voz" (spoken cues) and "pito" (whistle at the end); both default to true when the
     * key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for progress, so duration * 10
     * milliseconds equal one progress step.
     */
    private int duration;
    /**
     * Created only near the end of onCreate; the click handlers use it only on a click, after
     * onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or covers the screen and cleared only by Continuar; while
     * true, the next tick cancels the running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the user navigates away or exits the routine, so a timer still ticking cannot call
     * onCountdownFinish after the screen has moved on.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continuar starts the new countdown
     * from here. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------------------------------------------------------------------------------------
        // Info button
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing here means the countdown stops at its next tick and stays stopped after
                // the dialog closes, until Continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(MainActivity10.this);
            }
        });
        //----------------------------------------------------------------------------------------------

        ejercicioName =  getResources().getString(R.string.trx_08);
        ejercicioDesc =  getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        ejercicioNext =  getResources().getString(R.string.trx_09);

        // Toolbar
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // GiF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is dropped and the view stays
        // without animation; the countdown below still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored) {
        }

        // Imagen Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
       // ------------------------------------------------
        // Cambiar a info
        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown too; returning to this activity does not
        // resume it, because only Continuar clears isPaused.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivityIntent = new Intent(MainActivity10.this, DetailActivityClases.class);
                detailActivityIntent.putExtra("titulo", titu);
                detailActivityIntent.putExtra("desc", des);
                detailActivityIntent.putExtra("gif", g);
                detailActivityIntent.putExtra("video", v);
                startActivity(detailActivityIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 40, so the countdown lasts 40000 ms and progress starts at 40000 / 400 = 100.
        String cuenta = "40";
        duration = Integer.parseInt(cuenta);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //----------------------------------------------------------------------------------------------
        // Continuar: restart the countdown from the remaining time
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps while the countdown is running are ignored, so a second tap cannot start a
                // second timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, pausing after the tick at 23450 ms stores 23450, so the new timer
                // shows 23 and progress 23450 / 400 = 58 on its first update.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled first in case it has not yet reached a tick that
                // would cancel it itself.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division; with duration 40 the divisor is 400, so 40000 ms
                            // maps to 100, 20000 to 50 and anything under 400 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still prevents the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase2);
                }
            }
        });
        //----------------------------------------------------------------------------------------------
        // Pausa
        ImageView pausa2 = findViewById(R.id.pausa);
        // The running timer is not cancelled here; its next tick sees the flag and cancels itself,
        // leaving timeRemaining at the last value shown.
        pausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase2);
                }
                isPaused = true;
            }
        });
        //----------------------------------------------------------------------------------------------
        // Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before starting the next screen so the old timer neither
                // updates views nor triggers onCountdownFinish while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    // The spoken phrase is the "pausa" string followed directly by the exercise
                    // name, with no separator added here.
                    ttsManager.initQueue(frase + ejercicioName);
                }
                // overridePendingTransition(0, 0) swaps screens without animation, and finish()
                // removes this activity so Back does not return to it.
                Intent Siguiente = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(Siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------------------------------------------------------------------------------------------
        // Siguiente
        ImageView right = findViewById(R.id.right);
        // Same as the previous button but goes forward to Pause_11 and announces the next
        // exercise, matching what happens when the countdown runs out.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(frase + ejercicioNext);
                }
                Intent Siguiente = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(Siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------------------------------------------------------------------------------------------
        // Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing through the dialog's own buttons only dismisses it; the countdown stays
                // paused until Continuar.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------------------------------------------------------------------------------------------

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused meanwhile.
                Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the fill from the opposite end, so the bar empties toward
        // that side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int before widening to long; 40 gives 40000.
        final long millisInFuture = duration * 1000;

        // Started only after progressBar and textView are found above, because onTick writes to
        // both.
        timer = new CountDownTimer(millisInFuture, 100) {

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
        };
        timer.start();

    }
    //----------------------------------------------------------------------------------------------
    @Override protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if isPaused is true; the
        // countdown itself is not restarted here.
        gifImageView.startAnimation();
    }
    //----------------------------------------------------------------------------------------------
    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //----------------------------------------------------------------------------------------------
    // Back
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity directly; it
        // shows the close dialog and pauses instead.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //----------------------------------------------------------------------------------------------
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            ttsManager.initQueue(frase + ejercicioNext);
        }
        Intent siguiente = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }
    //----------------------------------------------------------------------------------------------
    // DIALOG CERRAR
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets Back or an outside tap dismiss it; like the close icon and
            // Continuar, that leaves isPaused set.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show as the dialog
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar cuadro de diálogo
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir de la rutina
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, then the routine's overview screen is started in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //----------------------------------------------------------------------------------------------
    // Banner
    private void setUpBottomBanner() {

        // Loads one request into the banner; the listener callbacks are empty, so load results
        // have no effect on the screen.
        final AdRequest adRequest = new AdRequest.Builder()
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
    //----------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner's resume and pause follow the activity's onResume and onPause so it stops
            // its work while the screen is hidden.
            mBottomBanner.resume();
        }
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or onFinish runs against a destroyed activity, for
        // example when it is destroyed before the 40 seconds elapse.
        if (timer != null) {
            timer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
