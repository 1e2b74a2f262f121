/*
 * Runs one timed exercise step of a workout: it shows the exercise GIF and title, counts 20
 * seconds down on a text view and a progress bar, and then opens the following pause screen. The
 * countdown and every button share the isPaused and isCanceled flags. Buttons only set the flags,
 * and each timer tick reads them. timeRemaining carries the last ticked value so Continue can
 * start a new timer from there. Previous and Next end the step and open Pause_2 or Pause_3, while
 * the close button and Back show a dialog that can leave the routine. Spoken cues and the whistle
 * follow the "voz" and "pito" preferences, and the bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so the banner treats that device as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise length in seconds; the tick code divides by duration * 10, so it must be set before
     * the first timer starts.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by Pause, info, share, close and Back, and cleared only by Continue; ticks and onFinish
     * read it to stop the timer without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is left for good (Previous, Next, or leaving through the dialog), so
     * onFinish can no longer open Pause_3.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; Continue restarts its timer from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Click on info Clases
        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the step; the user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(MainActivity2.this);
            }
        });

        // Vars titulo, desc, gif
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        // Imagen de la sección
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Titulo del ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
      
        // Bytes gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen still builds.
        try { byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ignored) { }

        // Final copies for the anonymous listener below, sent to DetailActivityClases as the
        // "titulo", "desc", "gif" and "video" extras.
        final String titulo = ejercicioName; final String desc = ejercicioDesc; final String gif = ejercicioGif; final String video = ejercicioVideo;

        // Icono de la info del ejercicio
        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        // Click en la info para ir al activity con la info del ejercicio
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set before leaving so the running timer stops and onFinish does not
                // jump to Pause_3 in the background; Continue resumes on return.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo); intent.putExtra("desc", desc); intent.putExtra("gif", gif); intent.putExtra("video", video); startActivity(intent);
            }
        });

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion del ejercicio
        duration = Integer.parseInt("20");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); setUpBottomBanner();

        // Boton continuar
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked value: a pause at 12340 ms left
                // resumes by showing 12 and counting down from 12340 ms.
                long timeRemaining = MainActivity2.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer covers the case where it has not yet reached a
                    // tick that sees isPaused.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity2.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when it is absent, so voice cues stay on
                // until they are turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // Boton pausa
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not check whether the step is already paused, so each press speaks
                // the pause cue again.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        // Boton anterior
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the current timer neither ticks nor fires
                // onFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // The cue is the pausa string followed by the current exercise's name; Next
                    // and the finish path append ejercicioNext instead.
                    voz += ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero transition animations make the swap to the pause screen immediate, and
                // finish() removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton siguiente
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    voz += ejercicioNext;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button Close
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is paused here, not in the dialog, so dismissing the dialog leaves it
                // paused until Continue is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button Share
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the step, then offers a fixed store link as plain text through the system
                // chooser.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Both views are assigned before the timer below starts because onTick writes to them; the
        // rotation draws the bar mirrored as its value falls from 100 to 0.
        progressBar = findViewById(R.id.progressBar); progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicio contador
        ttsManager = new TTSManager(); ttsManager.init(this);
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Every tick checks the shared flags and the countdown cancels itself; pausing only
            // sets isPaused and the next tick, at most 100 ms later, stops the timer.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10). With a duration of 20 that is millis /
                    // 200, so 20000 ms gives 100, 10000 ms gives 50, and anything under 200 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled step never advances on its own; only an uninterrupted
                // countdown reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * The GIF restarts on every return to the foreground; the countdown stays governed by isPaused
     * alone.
     */
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation(); }

    @Override protected void onStop() { super.onStop(); gifImageView.stopAnimation(); }

    @Override public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the step and asks through the same
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog in its constructor; callers only create it and keep
     * no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // like the close icon; the transparent background lets the layout draw its own shape.
            dialog.setCancelable(true); dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
              
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer for good; finishAffinity clears this
                    // task's activities before the plan screen Clase5Nivel3Entreno4 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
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

    private void onCountdownFinish() {
        // Clears the bar in case the last tick left a value above zero.
        progressBar.setProgress(0);
        // The whistle depends on "pito", which defaults to true like "voz".
        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            voz += ejercicioNext;
            ttsManager.initQueue(voz);
        }

        // Finishing the countdown leads to the same Pause_3 screen as the Next button.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener callbacks are empty, so load
        // results change nothing on screen.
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
     * Forwards resume to the banner so its ad refreshing follows the activity; the null check
     * skips the call when no banner was found.
     */
    public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }

    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }

    /**
     * Only the timer currently held in countDownTimer is cancelled here; timers it replaced were
     * cancelled by Continue.
     */
    @Override public void onDestroy() { super.onDestroy(); if (countDownTimer != null) countDownTimer.cancel(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

}
