/*
 * Shows a ten-second get-ready countdown ahead of the next exercise, with its title, looping GIF,
 * a reversed progress bar and a seconds label. Handlers and timers communicate only through the
 * isPaused and isCanceled flags: a tick that finds either set cancels its own timer, and onFinish
 * returns without acting. Resuming builds a new timer from timeRemaining, the last value an
 * unpaused tick stored. An undisturbed end plays the optional whistle and speech, then opens
 * MainActivity5 with finishAffinity; the arrows go to MainActivity4 or MainActivity5 directly, and
 * back or close ask for confirmation first.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Listeners and timers share these fields, so every handler sees the same pause state and the same
 * remaining time.
 */
public class Pause_5 extends AppCompatActivity {

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Raised by every interrupting control and lowered only by the continue control; while it is
     * true no tick updates the screen and no finish advances.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving through an arrow or the dialog's exit button, so a timer still running
     * cannot launch the next exercise too.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Written only by ticks that ran unpaused, so it is still 0 if the continue control is used
     * before any such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken by the left arrow; ejercicioName is spoken by the right arrow and when the
     * countdown ends.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Passed as a test device when the ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops and the countdown pauses before the info dialog appears, so the
                // timer cancels on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(Pause_5.this);
            }
        });

        // The left arrow announces the earlier exercise's name; the title and description read the
        // same string resource.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Used to load the GIF here and sent as the "gif" extra to the detail screen; the video
        // value is only sent as an extra.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into bytes for the GIF view; if it cannot be opened the
            // exception is dropped and the rest of the screen still works.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageView = findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // Colors this exercise's slot icon (ejer5) red, with SRC_IN keeping only the icon's
        // outline in the tint color.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_05);

        // Final copies captured by the click handler, carrying exactly the values set above to the
        // detail screen.
        final String fTitulo = ejercicioName;
        final String fDesc = ejercicioDesc;
        final String fGif = ejercicioGif;
        final String fVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and moving on while the detail
                // screen is open.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", fTitulo);
                intent.putExtra("desc", fDesc);
                intent.putExtra("gif", fGif);
                intent.putExtra("video", fVideo);
                startActivity(intent);
            }
        });

        // bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is found, because it loads the ad into that view.
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String temp = "10";
        // Fixed at 10 seconds; it sets the timer length and also scales the progress in both tick
        // handlers.
        duration = Integer.parseInt(temp);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty toward the opposite side from its normal
        // fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // voz
        ttsManager = new TTSManager();
        // Speech is set up before the timer and listeners can queue messages.
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, ticking every 100 ms.
        int milisegundos = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Example: 4820 ms left shows "4" and sets progress 4820 / 100 = 48; the start
                    // value 10000 gives 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause or exit ends this timer here, on the first tick after the flag
                    // changed.
                    cancel();
                }
            }

            public void onFinish() {
                // Catches a pause or exit that happened after the last tick, so this screen never
                // advances in that case.
                if (isPaused || isCanceled) return;

                // "pito" and "voz" both default to true, enabling the whistle and the spoken
                // exercise name unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sName = ejercicioName;
                    ttsManager.initQueue(sName);
                }
                // Clears what the last tick left; a tick at 180 ms would leave progress 1.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the lower activities in the task that share this
                // affinity, unlike the finish used by the arrows.
                finishAffinity();

            }
        }.start();

        // back
        final ImageView imageViewC = findViewById(R.id.buttonClose);
        imageViewC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses, so the countdown cannot expire while the
                // user decides.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView imageViewMore = findViewById(R.id.buttonShare);
        imageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then offers a plain-text link to the app's store listing through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                String textoCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continuar
        final ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Does nothing while the countdown runs, which keeps a second timer from being
                // started on top of the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String c = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(c);
                }
                gifImageView.startAnimation();
                // The flags are cleared before the new timer starts, since its ticks cancel it if
                // either is still set.
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left: pausing at 4820 ms gives a 4820 ms
                // timer.
                long milisegundos = timeRemaining;
                // Cancels the previous timer directly, as it may not yet have ticked and cancelled
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration keeps the bar continuous: at 4820 ms
                            // it still shows 48, not a refilled bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The same guard as the first timer, for a pause or exit after the last
                        // tick.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sName = ejercicioName;
                            ttsManager.initQueue(sName);
                        }
                        // After clearing the bar, the finish opens MainActivity5 and closes this
                        // screen the same way as the first timer.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // pausa
        final ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Only pauses and optionally says so; restarting is left to the continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // left
        final ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Setting both flags lets the running timer cancel on its next tick, and its
                // onFinish cannot also open MainActivity5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Goes to MainActivity4 and closes only this screen with finish.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // right
        final ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Skips the rest of the countdown and opens MainActivity5, where the countdown
                // would have led anyway.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF again whenever the screen returns to view, and onStop halts it while
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation and pauses rather than leaving, matching the close
        // button.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit confirmation, so callers only create an instance.
     * Closing or choosing continue only dismisses it; the countdown stays paused until the
     * continue control is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog cuadro = new Dialog(context);
            cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuadro.setCancelable(true);
            cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialogAlert = cuadro.findViewById(R.id.buttonCerrar);
            Button buttonSalir = cuadro.findViewById(R.id.buttonSalir);
            Button buttonContinuar = cuadro.findViewById(R.id.buttonContinuar);

            cerrarDialogAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadro.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is raised first so a pending timer cannot open the next exercise,
                    // then this screen closes and Clase5Nivel2Entreno10 opens.
                    isCanceled = true;
                    cuadro.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadro.dismiss();

                }
            });
            cuadro.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device; the listener's callbacks are empty, so ad events
        // have no effect here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard against the layout lacking the banner view.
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
        // Cancels the current timer, whether the first or one made by the continue control, so no
        // callback runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

}
