/*
 * Runs a 50-second countdown screen that shows the upcoming exercise's name and GIF, updates a
 * timer text and a progress bar, and then opens MainActivity15. Two flags drive the flow: isPaused
 * makes the running CountDownTimer cancel itself on its next tick, and isCanceled also blocks any
 * late finish once the user leaves. The info, share, close, back and pause controls only set
 * isPaused. The continue button then builds a fresh timer from timeRemaining, the last value a
 * live tick stored. Arrow buttons jump to MainActivity7 or MainActivity15, and the exit dialog can
 * leave for Clase24Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.DialogInfoClases24;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Name spoken when the left arrow goes back to MainActivity7, while ejercicioName is used for
     * the title and for moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; the timer length (×1000) and the progress divisor (×10) are
     * both derived from it.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Set by every control that interrupts the countdown; ticks and onFinish check it, so the
     * timer stops itself and does not advance the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, continue clears it only when resuming; it marks that the user navigated
     * away, so a pending onFinish must not start MainActivity15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the exercise list pauses both the GIF and the countdown; the dialog shows itself
        // from its constructor.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases24 dialogInfoClases24 = new DialogInfoClases24(Pause_15.this);
            }
        });

        // ejercicioDesc is given the same string as the name, and that string is what
        // DetailActivityClases receives as "desc".
        ejercicio0Name = getResources().getString(R.string.trx_19);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        // Forwarded unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "71elshiqis0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the GIF asset cannot be read, the catch leaves the view empty and the countdown
            // still starts.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);

        // Final copies let the anonymous listener below send the values set in this method.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused while the detail screen is open; onStart restarts
                // only the GIF on return, so the user must press continue.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo",tit);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        // Banner Inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 s gives time = 50 × 1000 = 50000 ms, and progress divisor = 50 × 10 = 500.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180° rotation flips the bar so it fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        long time = duration * 1000;

        // Initialised before the timer starts because onFinish and the button handlers queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms. It checks the flags on each tick and cancels itself.
        countDownTimer = new CountDownTimer(time, 100) {

            // Example: at 25000 ms left, the text shows 25000/1000 = 25 and progress = 25000/500 =
            // 50, so progress falls linearly from 100 at the start.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                }
                else {
                    // Actualizar el textView para mostrar el tiempo restante.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso de la ProgressBar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // The guard stops a finish that arrives after a pause or navigation from opening the
            // next screen. "pito" and "voz" default to true, so the whistle and the spoken name
            // are on unless they were stored as false.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                // Cambiar a una nueva actividad aquí.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so back from MainActivity15 cannot return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses at once; if the dialog is dismissed, the
                // countdown stays paused until continue is pressed.
                DialogCerrarRutina dialogInfoTraining = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning when not paused prevents a second timer from being built while one is
                // still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String nombreEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreEjercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick ran before the pause, timeRemaining is still 0 and the new timer
                // receives a length of 0.
                long time = timeRemaining;

                // The old timer is cancelled first so two timers never write to the views or reach
                // onFinish together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }
                        else {
                            // Actualizar el textView para mostrar el tiempo restante.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso de la ProgressBar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        // Cambiar a una nueva actividad aquí.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and the timeRemaining stored by the last live tick becomes the resume point.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String nombreEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreEjercicio);
                }
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick or finish that still arrives
                // neither updates the views nor opens MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }

                // Plain finish() closes only this screen, unlike the finishAffinity used on the
                // timer's natural end.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead leads to the same MainActivity15 as a finished countdown, but
                // without the whistle and with only finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; it does not touch the countdown,
        // which stays in whatever paused state it had.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Non-static so its buttons can set the activity's isCanceled and call its finish and
     * startActivity.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar only dismiss the dialog; isPaused stays true, so the
            // countdown resumes only through the continue control.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer callback that is still
                    // pending cannot open MainActivity15 after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase24Activity.class);
                    startActivity(intent);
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

    /**
     * Replaces the default back behaviour: super is not called, so back opens the exit dialog and
     * pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogInfoTraining = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The listener callbacks below are empty, so loading an ad has no effect on the countdown
        // or the layout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


    // Banner Inferior
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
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
        // Cancelling here keeps a running timer from writing to destroyed views or starting
        // MainActivity15 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
