/*
 * Runs one timed exercise screen of a suspension-training workout: it shows the exercise title and
 * an animated GIF, counts down 45 seconds on a progress bar and text, and optionally speaks cues
 * and plays a whistle. The countdown state lives in the isPaused, isCanceled and timeRemaining
 * fields, which the button listeners write and the CountDownTimer callbacks read on every tick.
 * Pausing only sets a flag and the running timer cancels itself on its next tick; resuming builds
 * a new timer from the saved remaining time. Finishing, skipping forward or going back all end
 * this activity and open a pause screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    // GIF
    private GifImageView gifImageView;

    // Temporizador
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and next; the running timer reads it on each tick and
     * stops itself once it is true, and only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks the countdown as abandoned (back, next or exit), so a late tick or onFinish never
     * starts the next screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the play button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the initial milliseconds and as the divisor in the
     * progress calculation.
     */
    private int duration;

    // Anuncios
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device ID in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Preferencias (pito y voz)
    private SharedPreferences sharedPref;

    /**
     * Set once in onCreate and read later by the click listeners, voice cues and
     * onCountdownFinish.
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

        ImageView btnInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only flags the pause; the timer notices isPaused on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel2Entreno5 dialogInfo = new DialogInfoClases4Nivel2Entreno5(MainActivity14.this);

            }
        });

        // Ejercicio
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_14);


        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;

        // The whole asset is read into memory because the GIF view takes a byte array; an
        // IOException is swallowed, leaving the view empty while the countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them as the detail
        // screen's extras.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout item = (LinearLayout)findViewById(R.id.info);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        // Pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        String durationString = "45";
        // With "45" this gives 45 seconds, so the first timer runs 45000 ms.
        duration = Integer.parseInt(durationString);

        // Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView btnPlay = (ImageView)findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play acts only as a resume: while the countdown runs it does nothing, which
                // prevents two timers from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may still exist after cancelling itself, so it is cancelled again
                // before the replacement takes the field.
                if (timer != null) {
                    timer.cancel();
                }
                // Resume the timer with the remaining time
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping here, rather than in the pause listener, keeps
                            // timeRemaining at the last value reached while running.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or abandoned countdown must not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        // Timer finished
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Voice cues default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        // Pause
        ImageView btnPause = (ImageView)findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

                // The spoken cue is queued before the flag is set; the timer keeps its remaining
                // time and waits for the play button.
                isPaused = true;
            }
        });

        // Back
        ImageView btnBack = (ImageView)findViewById(R.id.left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well stops any pending tick or onFinish from also opening
                // the next pause screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak += ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Goes back to the pause screen before this exercise; transitions are disabled and
                // this activity is finished so it is not left on the back stack.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next
        ImageView btnNext = (ImageView)findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak += ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }

                // Same target as a natural finish, so skipping behaves like completing the
                // exercise but without the whistle.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar =(ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog class builds and shows itself in its constructor; the countdown is
                // paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String message="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                MainActivity14.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Inicializar las vistas de la barra de progreso y el contador de tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as progress falls it empties from the
        // opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Leer mensajes de voz
        ttsManager = new TTSManager();
        // Initialised here before any listener can run, since clicks are only delivered after
        // onCreate returns.
        ttsManager.init(this);

        // Inicializar el cronometro y la barra de progreso
        int intTiempoSerie = duration * 1000;
        // 45 × 1000 = 45000 ms, counted down in 100 ms ticks.
        final long millisInFuture = intTiempoSerie;

        timer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Example: 22500 ms left divided by 45 × 10 = 450 gives progress 50, so the
                    // value falls from 100 at the start to 0; the text shows whole seconds, so
                    // 44999 ms displays as 44.
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Timer finished
                onCountdownFinish();
            }
        };

        // Starts counting straight away; no user action is needed for the first run.
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility, restarting when the screen comes back into view.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);gifImageView.stopAnimation();isPaused=true;}

    private void onCountdownFinish() {
        // Clears the bar because the last tick may have left it slightly above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {
            // Whistle defaults to on when the "pito" preference is missing.
            com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            // The spoken cue is the pause phrase followed directly by the next exercise's name.
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak += ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        // Opens the same screen as the next button, then finishes with no transition animation.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // The request marks the configured device as a test device before loading the banner.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }
    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }
    /**
     * Cancelling the timer keeps its ticks from touching views after the activity is destroyed.
     */
    @Override public void onDestroy() { super.onDestroy(); if (timer != null) timer.cancel(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog in the constructor, so creating an instance is all a
         * caller does.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flags the countdown as abandoned before leaving, so a pending onFinish does
                    // nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then starts the
                    // workout's Clase4Nivel2Entreno5 screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the user must still press play,
                    // because isPaused stays true.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
