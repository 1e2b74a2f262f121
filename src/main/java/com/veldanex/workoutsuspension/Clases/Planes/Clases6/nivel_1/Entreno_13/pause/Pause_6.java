/*
 * Runs a ten-second get-ready countdown before an exercise, showing that exercise's title, looping
 * GIF and a progress bar that drains as time runs out. Pausing only sets a flag: the timer's next
 * tick sees it and cancels itself, keeping the last remaining time in timeRemaining. Resuming
 * builds a new timer from that value. When a countdown completes it may play a whistle and speak
 * the exercise name, then opens MainActivity6 and closes this task's earlier activities. The side
 * arrows jump to MainActivity5 or MainActivity6, and a close dialog can return to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private AdView mBottomBanner;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the countdown. The next onTick cancels the timer, and
     * onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown abandoned for good, through the arrows or the exit button. It stops the
     * timer the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. The Continue button uses it as the length of the
     * new timer.
     */
    private long timeRemaining = 0;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Passed to the AdMob request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Abrir dialogo informacion del entrenamiento
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags a pause, so the timer cancels itself on its next
                // tick. Closing the info dialog does not resume it; only the Continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(Pause_6.this);
            }
        });


        //Parametros
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name. It is read below for the GIF and also passed to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF IMAGE VIEW
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the screen works without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Marcar el ejercicio actual de color rojo
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour, marking this exercise's slot
        // in the row.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Colocar Icono del Plan
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //INFO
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
                // The countdown is paused before the detail screen opens, so it won't expire and
                // navigate away in the background.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class); //DetailActivity = Activity donde se envían  los datos
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Admob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationStr = "10";
        // Duration in seconds. It sets both the timer length and the divisor in the progress
        // formula.
        duration = Integer.parseInt(durationStr);

        // Prozessbalken
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite end as its value falls.
        progressBar.setRotation(180);

        // Zeitanzeige
        textView = findViewById(R.id.timer);

        // TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 seconds gives 10,000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Ticks are checked against the flags, because pausing or cancelling only sets a
                // field and never stops the timer directly.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds. For example, 9,950 ms displays as 9.
                    textView.setText ( String.valueOf(millisUntilFinished/1000));
                    // Percentage of time left: ms / (duration × 10). With duration 10, 7,350 ms
                    // gives 7350 / 100 = 73.
                    int x = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);
                    // Saved only on active ticks, so after a pause it holds the last value that
                    // was actually shown.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // The first tick after a pause or cancel stops the timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a timer that expires before its next tick has seen the flags.
                if (isPaused || isCanceled) return;

                // The whistle and voice default to on when the "pito" and "voz" preferences were
                // never set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so the
                // exercise screen starts fresh.
                finishAffinity();
            }

        }.start();

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Choosing to stay leaves the countdown paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown the same way the other buttons do.
                gifImageView.stopAnimation();
                isPaused = true;
                //EJECUTAR CUADRO TEXTO
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // A fixed text offered through the system chooser to any app that accepts plain
                // text.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown runs, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_fortsetzen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_fortsetzen);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
              // Resumes from the saved value. For example, pausing at 6,400 ms starts a 6,400 ms
              // timer. The progress divisor still uses the full duration, so the bar continues
              // from 64.
              long millisInFuture = timeRemaining;
              long countDownInterval = 100;
                // The previous timer is cancelled before its replacement is created, so only the
                // new one drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same pause check as the first timer, so pausing again after a resume
                        // also works.
                        if (!isPaused && !isCanceled) {

                            textView.setText ( String.valueOf(millisUntilFinished/1000));
                            int x = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: optional whistle and voice,
                        // then the next exercise.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }


                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        //Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer itself stops on its next tick, and the
                // voice announces the pause if enabled.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //Siguiente y anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and any pending onFinish
                // returns before this navigation happens.
                isPaused = true;
                isCanceled = true;
                //EJECRICIO
                if (sharedPref.getBoolean("voz",true)){
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike completion, only this activity is finished. Earlier activities in the
                // task stay.
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to the exercise that completion would
        // open.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //EJECRICIO
                if (sharedPref.getBoolean("voz",true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses instead of leaving immediately.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation. The close icon and Continue button only dismiss
         * it, and the exit button leaves the workout.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside tap, which leaves the
            // countdown paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogCerrarRutina.dismiss();
                }


            });

            buttonSalir.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so any later timer callback does nothing, then
                    // returns to the plan screen.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));

                }

            });

            buttonContinuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();

                }

            });
            dialogCerrarRutina.show();

        }

    }

    //DEFAULT ADMOB
    private void setUpBottomBanner() {
        // The request is built once and loaded into the bottom banner. The listener callbacks are
        // empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public void onResume(){
        super.onResume();
        // The banner is resumed and paused along with the activity's lifecycle.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the timer on destroy so its callbacks can't start navigation after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
