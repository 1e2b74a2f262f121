/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown with a progress bar, then moves on to Pause_15
 * when time runs out or Next is tapped, or to Pause_14 on Previous. The click handlers and the
 * timer callbacks share the isPaused and isCanceled flags. Handlers only set the flags, and each
 * timer cancels itself on its next tick once either flag is true. The last unpaused tick stores
 * timeRemaining, which Continuar uses to start a fresh timer. Spoken cues and the whistle depend
 * on the "voz" and "pito" preferences, which both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Default preferences, read only for the "voz" (spoken cues) and "pito" (whistle) booleans.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used both for the timer length and for scaling the progress
     * value.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by Pause, Info, Close, Share, Back, Previous and Next, and cleared only by Continuar; a
     * running timer cancels itself on its next tick while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (Previous, Next, Exit), so that a timer finishing
     * afterwards cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0, so a resume before any
     * such tick starts a zero-length timer that finishes at once.
     */
    private long timeRemaining = 0;


    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // añadir ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken before moving forward by Next or by the countdown
     * ending.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait, so rotation never recreates the activity and never
        // restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the countdown while the info
                // dialog is open; only Continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(MainActivity14.this);
            }
        });

        // Configurar excercise Details
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z102);

        // Configurar imagen clase
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Configurar título clase
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Configurar GIF clase
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole asset into memory before handing the bytes to GifImageView.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // Información ejercicio referente a Recurso
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgRecurso = findViewById(R.id.ejer14);
        imgRecurso.setImageResource(R.drawable.ic_tool_8);

        // Información ejercicio referente a Recurso
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen; on return the countdown stays frozen
                // until Continuar is tapped.
                isPaused = true;

                // Configurar Título, Descripción, Gif y Video
                Intent detailIntent = new Intent(MainActivity14.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // Configurar Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Configurar Temporizador(siguiente ejercicio)
        duration = Integer.parseInt("40");

        // ADS-Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar (timer)
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping Continuar during a running countdown does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the last remaining time saved by onTick, so resuming
                // continues where the pause stopped instead of restarting the full duration. Each
                // tap makes a new timer and cancels the earlier one first.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10 so that full time maps to 100 and zero to
                            // 0; with 40 s, 20000 ms left gives 20000 / 400 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit must not trigger the
                        // move to the next exercise.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // voz Continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, which finishes before any
                    // click can be delivered.
                    ttsManager.initQueue(temp);
                }

            }
        });

        // Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes its next tick (at most
                // 100 ms later) call cancel, and timeRemaining keeps the value of the last
                // unpaused tick.
                gifImageView.stopAnimation();

                // voz Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp);
                }

                isPaused = true;
            }
        });

        // Anterior
        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops on its next tick and its
                // onFinish returns early instead of also navigating.
                isPaused = true;
                isCanceled = true;

                // voz Anterior
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pausa string joined directly to the current exercise name.
                    String temp = getResources().getString(R.string.pausa);
                    String temp2 = ejercicioName;
                    ttsManager.initQueue(temp + temp2);
                }

                // Goes back to Pause_14 with no transition animation and finishes this screen, so
                // it is not left on the back stack.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // voz Siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.pausa);
                    String temp2 = ejercicioNext;
                    ttsManager.initQueue(temp + temp2);
                }

                // Goes to Pause_15, the same screen reached when the countdown ends.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog class builds and shows itself in its constructor, so creating it is
                // enough.
                MainActivity14.DialogCerrarRutina dialogo = new MainActivity14.DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a fixed plain-text message through the system chooser, after pausing the
                // countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Temporizador(siguiente ejercicio)
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visually drains from the opposite side as the progress
        // value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Voz TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside onTick ends this timer, so a later resume needs a new
                    // one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: a finish after a pause or exit is ignored.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog instead.
        MainActivity14.DialogCerrarRutina dialogo = new MainActivity14.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor. The close and continue
     * buttons only dismiss it, so isPaused stays true and the countdown remains frozen until
     * Continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Setting isCanceled stops the timer first; finishAffinity then clears this
                    // task's activities before the routine's overview screen,
                    // Clase5Nivel2Entreno6, is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called only from an onFinish that was not paused or cancelled. It zeroes the bar, plays the
     * whistle and speaks the next exercise if enabled, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // voz Siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String temp = getResources().getString(R.string.pausa);
            String temp2 = ejercicioNext;
            ttsManager.initQueue(temp + temp2);
        }

        // va al siguiente Ejercicio
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Builds a banner request that registers DEVICE_ID as a test device.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);

        // The listener is attached after loadAd is called, and both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed along with the activity lifecycle; the null checks
        // cover a layout without the banner view.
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
        // Cancels whichever timer is current, so no tick or finish callback runs after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
