/*
 * Runs a 45-second rest countdown before the next exercise. It shows that exercise's name, plays
 * its GIF from the assets, and links to its detail screen, then moves on to MainActivity14 when
 * time runs out. The countdown callbacks and every control share isPaused, isCanceled and
 * timeRemaining. Controls only raise flags, and the running timer cancels itself on its next tick.
 * Continue replaces the timer with one sized to timeRemaining. The whistle and voice cues follow
 * the "pito" and "voz" preferences, the arrows go to MainActivity13 or MainActivity14, and the
 * exit dialog leads back to Clase5Nivel1Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Initialised in onCreate before the countdown starts, so every callback that queues speech
     * can rely on it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * The rest length in seconds, which also scales the progress bar. Both countdowns read it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Raised by the info, detail, close, share, pause and arrow controls and by Back. Only the
     * continue button lowers it.
     */
    private boolean isPaused = false;
    /**
     * Replaced by each press of continue. onDestroy cancels whichever timer it holds last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Raised only on paths that leave the screen. It keeps a timer that outlives the screen from
     * running onFinish.
     */
    private boolean isCanceled = false;
    /**
     * The time left at the last tick that ran unpaused. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Spoken when the left arrow returns to MainActivity13.
     */
    String ejercicio0Name;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Looked up before setUpBottomBanner runs, because that method uses it straight away.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is opened with the countdown flagged as paused. It stays paused
                // after the dialog until continue is pressed.
                new DialogInfoClases5Nivel1Entreno1(Pause_14.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Read from the assets below and passed on as the detail screen's "gif" extra.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView textViewTituloEjercicio = findViewById(R.id.titulo);
        textViewTituloEjercicio.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the view simply gets no bytes and nothing animates.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        // Set images
        ImageView pageImage = findViewById(R.id.ejer14);
        pageImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon red and keeps its transparent areas.
        pageImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pausePic = findViewById(R.id.image);
        pausePic.setImageResource(R.drawable.clases_b_05);

        // Copies for the anonymous listener to capture, holding the values from onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first stops the countdown from expiring while the detail screen is on
                // top.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // AdMob
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        // Sets the "preparate" text as this screen's heading.
        textPause.setText(getString(R.string.preparate));

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 45-second rest, giving a 45000 ms countdown.
        String durationString = "45";
        int durationCalculate = Integer.parseInt(durationString);
        this.duration = durationCalculate;

        // 180º rotation
        progressBar = findViewById(R.id.progressBar);
        // Flipped half a turn so the bar empties toward the other side as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTSManager
        ttsManager = new TTSManager();
        // Set up before any callback can call initQueue.
        ttsManager.init(this);

        // CountDown Timer
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. Nothing else stops this timer; handlers only raise flags.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if countdown is paused or canceled
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate progress inverted
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or exit takes effect here, on the first tick after the flag was
                    // raised.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that expires after a pause or exit must not signal or navigate.
                if (isPaused || isCanceled) return;
                // Both preference keys count as on when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Closes this activity and those below it in the task that share its affinity, so
                // Back from MainActivity14 does not come here.
                finishAffinity();
            }

        }.start();

        /*
         * Close button
         */

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                // Any way of closing the dialog other than leaving keeps isPaused set, so continue
                // is needed to resume.
                isPaused = true;
            }
        });

        /*
         * Shared button
         */

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing keeps the countdown from running out while the share chooser is open.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /*
         * Continue button
         */

        ImageView buttonNext = findViewById(R.id.continuar);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless a control has paused the countdown first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                // Reset isPaused and isCanceled
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume countdown from paused time
                long millisInFuture2 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelled explicitly in case the old timer has not yet reached a tick in
                    // which to cancel itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if countdown is paused or canceled
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate progress inverted
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        /*
         * Pause button
         */

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops itself on its next tick after seeing this flag.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        /*
         * Left button
         */

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the old timer neither keeps ticking nor navigates once
                // this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this activity.
                finish();
            }

        });



        /*
         * Right button
         */

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Skips the remaining rest and speaks the name that onFinish would have spoken.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, for example on return from the detail screen.
        // The countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF does not animate while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Dialog: Alert
     */

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog, leaving the routine paused like the X button does.
            dialog.setCancelable(true);
            // A transparent window, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Conexion layout
            final ImageView cancel = dialog.findViewById(R.id.buttonCerrar);
            final Button accept = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is flagged before the activity finishes, so its onFinish cannot
                    // open MainActivity14 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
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


    /*
     * AdMob
     */

    private AdView mBottomBanner;
    /**
     * Builds a banner request in which the device with DEVICE_ID receives test ads, then loads it.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
                // Don't reload the banner
            }
        });
    }
    /**
     * The ID of the device that receives test ads in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";




    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's pause and resume in step with the activity.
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
        // Stops ticks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
