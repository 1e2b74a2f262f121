/*
 * Shows a ten-second countdown screen with an exercise title and looping GIF, then opens
 * MainActivity4 when the time runs out. Two flags, isPaused and isCanceled, are shared by every
 * button handler and the running CountDownTimer. The handlers set them, and the timer checks them
 * on each 100 ms tick and cancels itself. timeRemaining keeps the last ticked value so that
 * continuar can start a fresh timer from there. The left and right buttons leave at once for
 * MainActivity3 or MainActivity4, and the close dialog can leave for Clase6Nivel3Entreno10;
 * whistle and speech depend on the "pito" and "voz" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One pause screen of a routine; its timer, flags and speech manager all live for this activity
 * instance only.
 */
public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it scales both the timer and the progress value.
     */
    private int duration;

    /**
     * Set by every handler that interrupts the countdown; a running timer cancels itself on its
     * next tick while this is true, and continuar only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this is never cleared by pausing alone; it marks that the screen is leaving
     * so no timer may finish and navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; starts at 0 and is the length of the
     * timer continuar builds.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken only when stepping back with the left button; ejercicioName is the
     * title and is spoken on every path into MainActivity4.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the countdown; it resumes only when continuar is pressed.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen still sets up.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif); //EL GIF DEL EJERCICIO
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_06); //LA IMAGEN DE LA CLASE

        // Final copies let the anonymous listener capture the values as they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView proximoEjercicio = findViewById(R.id.textPausa);
        proximoEjercicio.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        // Parses to 10, so the first timer below runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // All spoken cues below go through this single instance.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // Ticks every 100 ms, so a pause takes effect within about one tick of being set.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 9999 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10000 ms gives 100, 5000 ms gives 50,
                    // 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or leave must not navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String descriString = ejercicioName;
                    ttsManager.initQueue(descriString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this pause screen and every activity below it in the task,
                // so MainActivity4 becomes the only screen left and back cannot return into the
                // pause.
                finishAffinity();
            }
        }.start();


        // Pauses as well as opening the dialog, so dismissing the dialog leaves the countdown
        // stopped until continuar.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown while the chooser is open; it does not resume by
                // itself on return.
                gifImageView.stopAnimation();
                isPaused = true;
                String tex = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, tex);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so repeated presses cannot stack a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descriString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last saved remaining time, and continue
                // cancels the first one. If pressed before any tick has run, timeRemaining is
                // still 0 and the new timer finishes at once.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the earlier timer keeps two timers from ticking and finishing at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as scale, not millisInFuture, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard, finish sound, speech and navigation as the first timer's
                        // onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String descriString = ejercicioName;
                            ttsManager.initQueue(descriString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer notices it on its next tick and cancels,
                // leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descriString);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set along with isPaused so that whichever timer is running cancels
                // on its next tick and never fires onFinish, which would start MainActivity4 a
                // second time after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriString = ejercicio0Name;
                    ttsManager.initQueue(descriString);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancellation as the left button, but moves forward to MainActivity4 at once
                // without waiting for the countdown; finish closes only this screen, unlike the
                // timer path.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriString = ejercicioName;
                    ttsManager.initQueue(descriString);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while isPaused is still true;
        // the countdown itself stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of leaving, the countdown is paused and the
        // close dialog is shown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; isPaused stays true, so the countdown
            // waits for continuar.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps any timer that is still ticking from
                    // finishing and opening MainActivity4 after the screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_4.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The request registers DEVICE_ID as a test device; both listener callbacks are empty, so load
     * results change nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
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
        // The null checks cover lifecycle calls that run before the banner is looked up in
        // onCreate.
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
        // Cancelling here stops a running timer from calling onFinish and starting MainActivity4
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
