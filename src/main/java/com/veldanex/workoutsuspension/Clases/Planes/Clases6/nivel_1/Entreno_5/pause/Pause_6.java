/*
 * Runs the timed rest before MainActivity6. It shows the upcoming exercise's name and looping GIF,
 * counts down 60 seconds on a label and a reversed progress bar, then whistles, names the exercise
 * by voice and opens MainActivity6. Handlers stop the countdown only by setting isPaused or
 * isCanceled, which the next tick turns into a cancel; Continue builds a fresh timer from
 * timeRemaining. The left and right arrows jump to MainActivity5 or MainActivity6 at once, and the
 * exit dialog returns to the class screen. Only a banner ad is loaded here.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Registered as a test device on the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Countdown length in seconds, set to 60 in onCreate; also the base of the progress divisor
     * duration * 10.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Raised by info, share, pause, close, back and both arrows. A live tick that sees it cancels
     * its timer, and Continue works only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving through the arrows or the exit dialog, so a still-scheduled timer
     * neither draws nor opens MainActivity6; Continue resets it.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished from a live tick; Continue restarts from it, and it stays 0 if no
     * tick ran before a pause.
     */
    private long timeRemaining = 0;

    /**
     * Previous exercise's name, spoken when the left arrow is used.
     */
    String ejercicio0Name;
    /**
     * The upcoming exercise: shown as the title, spoken when the rest ends, and passed with the
     * description, GIF and video to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Builds the screen, wires every button and starts the first countdown immediately; all
     * handlers share state with the timers only through the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the countdown stays stopped after the info dialog until
                // Continue is pressed.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name read just below and also handed to the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // UBICACIÓN GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = new byte[0];
        // Reads the whole GIF asset into memory; an IOException is ignored, and the screen keeps
        // working without an animation.
        try {
            InputStream gifImage = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gifImage);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}
        // FIN UBICACIÓN GIF

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's outline and paints it red, marking the ejer6 slot.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause= findViewById(R.id.textPausa);
        // The label shows the prepare text for the whole rest; only the timer label changes.
        textPause.setText(R.string.preparate);

        // PARÁMETROS DEL SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURACIÓN DEL CONTADOR EN SEGUNDOS
        this.duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite side as the value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // A single TTS manager created once and reused by every spoken cue on this screen.
        ttsManager.init(this);

        // int multiplication before widening: 60 * 1000 = 60000 ms, well within range.
        long durationMillis = duration * 1000;
        // 100 ms ticks set how quickly a raised flag stops the timer.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick cancel it. It can run up to 100 ms past
                // the press, and timeRemaining keeps the last value written before that tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Truncates to whole seconds, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The cast applies to millisUntilFinished before dividing, so this is int
                    // division by 600. Despite the name, the result is a 0 to 100 progress value,
                    // not seconds: 45000 ms gives 75 and 599 gives 0.
                    int secondsLeft = (int)millisUntilFinished / (duration * 10);
                    progressBar.setProgress(secondsLeft);

                    // Stored only while running, which is the value Continue restarts from.
                    timeRemaining = millisUntilFinished;

                }
            }

            // Runs only if no tick has cancelled the timer, so a pause, a skip or a dialog exit
            // keeps it from opening MainActivity6 a second time.
            public  void onFinish()
            {
                if (isPaused || isCanceled) return;
                // Whistle and speech both default to on when the "pito" or "voz" setting was never
                // saved.
                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true))
                {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                // Empties the bar before the screen switches.
                progressBar.setProgress(0);
                Intent pauseIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task, so back from
                // MainActivity6 does not return to the pause screen. The next activity is started
                // before this call for that reason.
                finishAffinity();
            }
        }.start();


        // CERRAR CLASES
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself; its X and Continuar buttons only dismiss it,
                // so the rest stays paused until Continue.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //COMPARTIR CLASES
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing keeps the countdown from finishing and opening MainActivity6 behind the
                // share chooser.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can be continued; while a timer runs, the press is ignored
                // so two timers never count at once.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true))
                {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // isCanceled is cleared too, or the new timer's first tick would cancel it again.
                isCanceled = false;

                // Restart point. For example, a pause stored at 42350 ms gives a 42350 ms timer
                // whose bar starts near 42350 / 600 = 70.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer directly in case its next tick has not yet seen
                    // the pause.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0 to 100 mapping as the first timer, still based on the full
                            // 60-second duration, so the bar continues where it stopped.
                            int secondsLeft = (int)millisUntilFinished / (duration * 10);
                            progressBar.setProgress(secondsLeft);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public  void onFinish()
                    {
                        // Exits without side effects if the screen was paused or left before this
                        // timer ran out.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true))
                        {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent pauseIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(pauseIntent);
                        overridePendingTransition(0, 0);
                        // As with the first timer, the task below is closed after MainActivity6
                        // has been started.
                        finishAffinity();
                    }
                }.start();

            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Unlike info and share, this pause is also announced by voice when speech is
                // enabled.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }


            }
        });
        //EJERCICIO ANTERIOR
        ImageView close = findViewById(R.id.left);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and cannot
                // later start MainActivity6 on top of the previous exercise.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    // Names the previous exercise before returning to it.
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                Intent pauseIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen and returns to the earlier exercise's activity.
                finish();

            }
        });
        //EJERCICIO SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause. The flags stop the old timer, so only this intent
                // opens MainActivity6; finish() is used here, not finishAffinity().
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    // Announces the upcoming exercise before jumping to it.
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent pauseIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    // INICIA GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when visible again; the countdown resumes only through Continue.
        gifImageView.startAnimation();
    }

    // PARA GIF
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    //BOTON ATRÁS
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses just as the close button does.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a banner registered for the test device. Both listener callbacks are empty, so ad
     * events change nothing on this screen.
     */
    private void setUpBottomBanner(){

        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Resume
    @Override
    public void onResume(){
        super.onResume();
        // Lets the banner resume its work once the screen is in front again.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    // Pause
    @Override
    public void onPause(){
        super.onPause();
        // Lets the banner pause its work while the screen is not in front.
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    // Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the current timer so onFinish cannot start MainActivity6 after this activity
            // is destroyed.
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) mBottomBanner.destroy();
    }

    //CUADRO DE DIALOGO
    private class DialogCerrarRutina
    {
        /**
         * Confirmation dialog for quitting the class: no title bar, a transparent window behind
         * the layout, shown from the constructor and not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like Continuar and leaves the
            // screen paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btCerrar= dialog.findViewById(R.id.buttonCerrar);
            Button btSalir = dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = dialog.findViewById(R.id.buttonContinuar);

            btCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer cancelled before leaving so that a pending tick does not
                    // carry on toward MainActivity6 after the class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this screen is finished here, not the task below it, before the class
                    // overview is started from the application context.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));

                }
            });

            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Just closes the dialog; the countdown stays paused until Continue on the
                    // screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
