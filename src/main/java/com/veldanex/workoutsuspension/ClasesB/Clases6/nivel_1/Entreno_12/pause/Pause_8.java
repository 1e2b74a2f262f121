/*
 * Runs the timed rest screen shown before the next exercise of this workout. It displays that
 * exercise's title and looping animation, counts down 65 seconds on a label and a progress bar,
 * then opens MainActivity8. Pausing is shared state rather than a timer call: each control that
 * pauses sets isPaused, the running timer cancels itself on its next tick, and timeRemaining keeps
 * the last value shown. The continue button builds a new timer from that value. Side buttons leave
 * early for the previous or next screen, and preferences decide whether a whistle and spoken names
 * accompany each step.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Name, description, asset file and video id of the upcoming exercise, filled once in onCreate
     * and passed on to the detail screen.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    /**
     * Name of the previous exercise, spoken when the left button returns to MainActivity7.
     */
    String ejercicio0Name;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that pauses or leaves; checked on each tick and in onFinish so a
     * stopped timer neither updates the views nor moves on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for good, through the side buttons or the exit dialog;
     * like isPaused it makes ticks cancel the timer and onFinish return.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue button starts its
     * new timer from this length.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Sent as the test device id with each banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info dialog pauses the rest period; the countdown stops at its next tick and
                // resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno12(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView tituloEjer = (TextView) findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole gif asset is read into a byte array, which GifImageView takes instead of a
        // stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView image1 = (ImageView)findViewById(R.id.ejer8);
        image1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels, so its shape keeps and its colour becomes
        // red.
        image1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen after pausing, so coming back finds the countdown stopped rather
        // than expired.
        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length, parsed to 65 seconds.
        String timerText = "65";
        duration = Integer.parseInt(timerText);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 65 * 1000 = 65000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // With duration 65 the divisor is 650, so 65000 ms shows 100 on the bar and 32500
                // ms shows 50, while the label shows whole seconds, 32500 / 1000 = 32. When paused
                // or canceled the tick cancels the timer instead, leaving timeRemaining at the
                // last value displayed.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            public void onFinish() {
                // A timer that runs out after the screen was paused or left must not move on to
                // the next exercise.
                if (isPaused || isCanceled) return;

                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next exercise screen starts a fresh back stack.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog shows it; the countdown is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused screen can be continued, so a tap while counting does not restart
                // the timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String botonWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(botonWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A pause set less than a tick ago may not yet have cancelled the old timer, so it
                // is cancelled here before a second one could run.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer starts from the saved remaining time; continue cancels the
                // old one first.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Same scaling as the first timer, still divided by the full 65-second
                        // length: a resumed timer at 20000 ms shows 20000 / 650 = 30, carrying on
                        // from where the bar stopped.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            this.cancel();
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausing only sets the flag; the timer notices on its next tick, within about 100 ms.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // open MainActivity8 once this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0Name = ejercicio0Name;
                    ttsManager.initQueue(ejer0Name);
                }

                // Goes back to the previous exercise and closes only this screen, unlike the
                // natural end, which uses finishAffinity.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause, announces the upcoming exercise and opens it at
                // once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation whenever the screen becomes visible again; the countdown is
        // untouched, so a paused timer stays paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class whose constructor builds and shows the exit confirmation, reaching the
     * activity's isCanceled flag because it is not static.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so the stopped timer cannot go on to open
                    // the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the play button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds one banner request tagged with the test device id and loads it; the listener
     * callbacks take no action.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // The banner is paused and resumed together with the activity.
        super.onResume();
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
        // Cancelling here keeps a still-running timer from opening MainActivity8 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
