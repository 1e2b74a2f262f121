/*
 * Shows a 55-second get-ready countdown before the exercise in MainActivity2, with that exercise's
 * name, GIF, a red marker on the ejer2 icon and a bottom banner ad. onCreate builds the whole
 * screen and starts a CountDownTimer. The timer, the button handlers and the exit dialog
 * coordinate only through isPaused, isCanceled and timeRemaining. Handlers set a flag and the
 * timer ends itself on its next tick; continue replaces it with a new timer of the remaining
 * length. At zero, optional whistle and speech play and the task is cleared into MainActivity2,
 * while the arrows go to MainActivity1 or MainActivity2 without waiting.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Its value runs from 100 down to 0 as the countdown proceeds, computed in each onTick.
     */
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Seconds of countdown, set to 55; it is both the timer length source and part of the progress
     * divisor.
     */
    private int duration;

    /**
     * Created in onCreate before the timer starts; every speaking handler runs after that.
     */
    private TTSManager ttsManager = null;

    private TextView textView;

    /**
     * While true, ticks cancel the timer and onFinish returns early; pause, info, details, share,
     * close and back set it, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set by the arrows and the dialog's exit button; it stops the timer like isPaused does, and
     * continue resets it.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by an active tick; it is the start length of the timer continue
     * creates.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Used only as the test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Spoken only by the left arrow, when it goes to MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing here means the countdown does not continue when the info dialog closes;
                // continue must be tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno5 dialogInfoClases = new DialogInfoClases5Nivel2Entreno5(Pause_2.this);

            }
        });

        ejercicio0Name= getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into bytes for the view; on IOException the view has no GIF
            // and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 =  findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the whole icon shape with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the click listener below capture the current values.
        final String titulo_send = ejercicioName;
        final String desc_send = ejercicioDesc;
        final String gif_send = ejercicioGif;
        final String video_send = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives the four extras "titulo", "desc", "gif" and
                // "video"; the countdown stays paused on return.
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo_send);
                i.putExtra("desc", desc_send);
                i.putExtra("gif", gif_send);
                i.putExtra("video", video_send);
                startActivity(i);
            }
        });

        // Looked up before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "55";
        // Parses to 55, so the timer below runs for 55 * 1000 = 55,000 ms.
        duration = Integer.parseInt(durationString);
        progressBar =  findViewById(R.id.progressBar);
        // The 180-degree turn makes the bar empty toward the opposite side.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // This is where a flag set by any button actually stops the countdown.
                if (isPaused || isCanceled) {
                    cancel();
                }else{
                    // Integer division truncates: 12,400 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // 55 * 10 = 550; 55,000 / 550 = 100, 11,000 / 550 = 20, so progress tracks the
                    // percentage left of the full 55 s.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that run while neither flag is set, so a pause freezes
                    // it at the last shown value.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Covers the time running out after a flag was set but before a tick cancelled the
                // timer.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" are read with a default of true, so both whistle and speech
                // happen unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    // Speaks the exercise name this screen shows, just before MainActivity2 opens.
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and those beneath it in the task with the
                // same affinity, so the exercise screen is not stacked on top of them; (0, 0)
                // removes the transition.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonS =  findViewById(R.id.buttonClose);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; pausing afterwards lets the timer stop on its
                // next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text via the system chooser, leaving the
                // countdown paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonSkip = findViewById(R.id.continuar);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the timer is running, taps do nothing, so two timers never run together.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so continue restarts the countdown whichever flag
                // stopped it.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The previous instance has usually cancelled itself already; cancelling it
                    // again before it is replaced ensures only the new one can reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Still divided by the full 550, so the bar resumes where it was:
                            // 22,000 ms left gives 40.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {

                gifImageView.stopAnimation();
                // No cancel here; the running timer sees the flag on its next tick and stops,
                // keeping timeRemaining.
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
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself instead of finishing later and
                // opening MainActivity2 on top.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining countdown and goes straight to MainActivity2, stopping the
                // timer through the flags first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible the GIF restarts; isPaused is untouched, so the
        // countdown still waits for continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // super is not called: Back shows the exit dialog and pauses instead of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device; the listener methods below are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed(){}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            // Forwards the activity's resume to the banner.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            // Forwards the activity's pause to the banner.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here keeps a destroyed screen from later reaching onFinish and opening
            // MainActivity2.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish the activity. The constructor
     * builds and shows the dialog, and callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, since window features cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog; like the X and continue buttons, this leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //para el boton cerrar "x"
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //para el boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick; the activity then finishes and
                    // Clase5Nivel2Entreno5 opens instead of an exercise screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                }
            });

            //para el boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Closes the dialog only; the countdown stays paused until the screen's
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show(); //para mostrar el cuadro de dialogo
        }
    }
}
