/*
 * Runs one timed exercise screen. It loads the exercise's name, description, GIF, video ID and the
 * next exercise's name, plays the GIF from the app's assets, and counts down 40 seconds, updating
 * the timer text and a rotated progress bar. Controls that interrupt the exercise only set
 * isPaused, and the running timer cancels itself on its next tick. The continue control then
 * builds a fresh timer from timeRemaining. The arrows and the natural end of the countdown speak a
 * cue when "voz" is on and replace this screen with Pause_7 or Pause_8, while the exit dialog can
 * return to Clase1ActivityMusculo1.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress scale, since each progress unit is
     * duration * 10 ms, so the start value and the bar stay in step if it changes.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the exercise and cleared only by continue. Every tick
     * and onFinish of each timer read it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through an arrow or the exit dialog, so a timer still
     * alive can never reach onCountdownFinish afterwards. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick. It starts at 0, only live ticks update it, and
     * continue builds its new timer from it.
     */
    private long timeRemaining = 0;
    /**
     * The only handle to the timer started last. Continue cancels through it before replacing it,
     * and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would rerun
        // onCreate and restart the countdown at the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio

        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        // Asset file name that is opened below; the same name goes to the detail screen as the
        // "gif" extra.
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        // Name of the exercise that follows Pause_8. The right arrow and the natural end of the
        // countdown speak it.
        ejercicioNext = getResources().getString(R.string.z37);

        // info

        ImageView mHeaderImage = (ImageView) findViewById(R.id.image);
        mHeaderImage.setImageResource(R.drawable.clases_01);

        TextView mHeaderText = (TextView) findViewById(R.id.titulo);
        mHeaderText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is caught and ignored, so the screen still runs, only
        // without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // lista de equipo de gimnasio

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF, but
        // the timer stays paused until continue is pressed.
        LinearLayout mBoton1 = (LinearLayout) findViewById(R.id.info);
        mBoton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cue) and "pito" (whistle) switches. Each
        // getBoolean here defaults to true, so an unset switch counts as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // countdown

        duration = Integer.parseInt("40");

        // DIALOG INFO

        ImageView boton_info_clase = (ImageView) findViewById(R.id.buttonInfoClases);
        boton_info_clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called; the instance is not stored.
                DialogInfoClasesM1NoEquip dialogInfoClases = new DialogInfoClasesM1NoEquip(MainActivity7.this);
            }
        });

        // The banner is loaded once here; onResume, onPause and onDestroy pass the lifecycle on to
        // it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView mContinuar = findViewById(R.id.continuar);

        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer exists, so its first tick updates
                // the screen instead of cancelling itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last live value. For example, if the screen was paused with
                // 23456 ms left, the new timer starts at 23456 ms and the text carries on from 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly; the next tick, within 100 ms,
                        // sees the flag and cancels it. Flipping isPaused back before that tick
                        // leaves the old timer running, so continue cancels it before starting anew.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer, so the bar continues from where it
                            // stopped.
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
                countDownTimer.start();
                // ttsManager is assigned only further down in onCreate, but clicks cannot arrive
                // before onCreate returns, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String welcome_next = getResources().getString(R.string.sn_weiter);
                    String sentenceToSay = welcome_next;
                    ttsManager.initQueue(sentenceToSay);
                }
            }
        });

        ImageView mPausa = findViewById(R.id.pausa);

        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and speaks, but it does not cancel the timer. The timer
                // cancels itself on its next tick, and timeRemaining keeps the last live value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String welcome_next_to = getResources().getString(R.string.sn_pause);
                    String sentenceToSay = welcome_next_to;
                    ttsManager.initQueue(sentenceToSay);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick, and it cannot
                // call onCountdownFinish after this screen has already moved to Pause_7.
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String welcome_next = getResources().getString(R.string.pausa);
                    String welcome_next_to = ejercicioName;
                    // The cue is the "pausa" text followed directly by this exercise's name, with
                    // no separator added.
                    String sentenceToSay = welcome_next + welcome_next_to;
                    ttsManager.initQueue(sentenceToSay);
                }
                Intent transitionIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(transitionIntent);
                // Passing 0 for both animations swaps in the pause screen without a transition.
                overridePendingTransition(0, 0);
                // finish takes this screen off the back stack, so back from Pause_7 does not
                // return here, and onDestroy then cancels the timer.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, except it goes forward to Pause_8 and announces
                // ejercicioNext.
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String welcome_next = getResources().getString(R.string.pausa);
                    String welcome_next_to = ejercicioNext;
                    String sentenceToSay = welcome_next + welcome_next_to;
                    ttsManager.initQueue(sentenceToSay);
                }
                // Pause_8 is also where onCountdownFinish leads.
                Intent transitionIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(transitionIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set after the dialog is built. The dialog's close and continue
                // buttons only dismiss it, so the countdown stays paused until the screen's own
                // continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store page text through a system chooser. The exercise stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Barra de progreso girada 180 grados

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after every listener is attached but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the full countdown.
        long tiempoTotalMillis = duration * 1000; // Convertir tiempo total a milisegundos
        long intervaloMillis = 100; // Intervalo de actualización en milisegundos

        countDownTimer = new CountDownTimer(tiempoTotalMillis, intervaloMillis) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convertir milisegundos a segundos
                    // duration * 10 is 400 here, so progress is 100 at 40000 ms, 50 at 20000 ms
                    // (20000 / 400) and 0 below 400 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a pause or cancel that lands after the last tick, so a paused or departed
                // screen never moves on to Pause_8 by itself.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The first timer is kept in countDownTimer, so the first continue cancels it before
        // building its replacement.
        countDownTimer.start();

    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen or the share chooser, without clearing isPaused.
        gifImageView.startAnimation();
    }

    /**
     * Only the animation stops here; the flags are untouched, so a countdown that is not paused
     * keeps running while the screen is hidden.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the exit dialog and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero without a pause or cancel. It announces the next
     * exercise and moves to Pause_8, the same target as the right arrow, and then closes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays before the spoken cue, when "pito" is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // Reproducir el sonido
        }
        if (sharedPref.getBoolean("voz", true)) {
            String welcome_next = getResources().getString(R.string.pausa);
            String welcome_next_to = ejercicioNext;
            String sentenceToSay = welcome_next + welcome_next_to;
            ttsManager.initQueue(sentenceToSay);
        }
        Intent transitionIntent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(transitionIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner with the test device ID. Both listener callbacks are empty, so loading or
     * closing an ad changes nothing on screen.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    public void onDestroy(){
        super.onDestroy();
        // Stops the last started timer whichever path finished the screen: arrow, countdown end or
        // exit dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor, so callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses the dialog, leaving the screen paused just as the
            // close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true; // Cancelar el temporizador
                    dialog.dismiss();
                    finish();
                    // Opens Clase1ActivityMusculo1 through the application context after this
                    // activity has been finished.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
