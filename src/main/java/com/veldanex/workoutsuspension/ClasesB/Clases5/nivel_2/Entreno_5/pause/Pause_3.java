/*
 * Runs a 55-second countdown screen that shows the next exercise's title and looping GIF, then
 * whistles, speaks the exercise name and opens MainActivity3. The countdown, the pause and
 * continuar buttons, the left and right buttons and the exit dialog share two flags, isPaused and
 * isCanceled. A tick that sees either flag cancels its own timer, and onFinish navigates only when
 * both are clear. Because a paused timer stops itself, continuar builds a new timer from
 * timeRemaining, the last value a tick recorded. The pito and voz preferences, both on by default,
 * switch the whistle and the spoken cues.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken only by the left button. The other four fields describe the
     * exercise shown here and are passed to DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown, and cleared only by the continuar
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog's Salir button, so a timer still in
     * flight neither updates the views nor navigates; continuar resets it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it also scales the progress bar value in every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last accepted tick, used as the length of the timer built by
     * continuar; it stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation never recreates the activity and starts
        // a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // These click handlers run only after onCreate returns, so gifImageView, assigned further
        // down, is already set when they fire.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(Pause_3.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file name, read into memory below and also sent to the detail screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Get GifImage and set file to gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is loaded as bytes; if the read throws IOException, the view
            // stays empty and the rest of onCreate still runs.
            byte[] dataImage = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(dataImage);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer1 = findViewById(R.id.ejer3);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colour with colorRojo on the ejer3
        // icon.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        // Copies of the fields captured by the info listener, which sends them to
        // DetailActivityClases under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_3.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // mBottomBanner must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);


        // Default shared preferences, read again at each cue, so a changed pito or voz setting
        // applies to later cues.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds, giving a 55000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick updates the views only while neither flag is set; otherwise it cancels
                // this timer, so a paused countdown stops instead of running on hidden.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a 0–100 value: 55000 / 550 = 100 at the
                    // start and 27500 / 550 = 50 halfway. The label floors to whole seconds, so
                    // 54999 ms shows 54.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            @Override
            public void onFinish() {
                // A timer that finishes after a pause or a skip must not play cues or open
                // MainActivity3.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = ejercicioName;
                    ttsManager.initQueue(utteranceText);
                }

                progressBar.setProgress(0);

                Intent mainActivityIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the finish used by the left and right buttons.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only sets isCanceled from its Salir button; setting isPaused here
                // halts the countdown while the dialog is open.
                new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuar acts only after a pause; otherwise a second timer would run alongside
                // the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceText);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so the reference always points
                // at the timer now running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left, e.g. 30000 ms if the pause came at 30
                // s, and its handlers repeat the original tick and finish logic.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar resumes at the
                            // same value, e.g. 30000 / 550 = 54.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String utteranceText = ejercicioName;
                            ttsManager.initQueue(utteranceText);
                        }

                        progressBar.setProgress(0);

                        Intent mainActivityIntent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(mainActivityIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // A pause only stops the GIF and sets the flag; the running timer cancels itself
                // on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceText);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled stops the running timer on its next tick. Otherwise its onFinish
                // would later launch MainActivity3 on top of the screen chosen here.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = ejercicio0Name;
                    ttsManager.initQueue(utteranceText);
                }

                // Left goes to MainActivity2 and speaks ejercicio0Name, while right goes to
                // MainActivity3 and speaks ejercicioName.
                Intent mainActivityIntent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set for the same reason as in the left handler, since the old
                // timer would otherwise also open MainActivity3.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = ejercicioName;
                    ttsManager.initQueue(utteranceText);
                }

                Intent mainActivityIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, e.g. after returning from
        // DetailActivityClases; the countdown stays paused until continuar is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly because super is not called; it shows the exit
        // dialog and pauses the countdown, like the close button.
        new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //
    // DIALOG ALERT
    //

    private class DialogCerrarRutina {
        /**
         * The object exists only to build and show the dialog from its constructor; no reference
         * to it is kept.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing Continuar only dismisses the dialog and leaves isPaused
                    // set, so the countdown resumes only through the continuar button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before leaving keeps a pending timer from opening
                    // MainActivity3 after Clase5Nivel2Entreno5 has started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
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
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // The request marks the device with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events have no effect on the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }});
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls in these lifecycle methods; mBottomBanner is set
        // in onCreate before they run.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from calling its handlers after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
