/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise name and a GIF
 * read from assets, then counts down a fixed number of seconds with a number and a progress bar,
 * and moves on to the following pause screen. Pausing sets a flag that the next timer tick reads,
 * and the timer then cancels itself. Resuming builds a new timer from the last remaining time it
 * recorded. A second flag marks the screen as being left, so no later tick or finish callback can
 * act. Spoken cues and a whistle depend on the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise with fixed navigation targets: Pause_5 behind it and Pause_6 after it.
 */
public class MainActivity5 extends AppCompatActivity {
    private AdView mBottomBanner;

    /**
     * Exercise data filled in onCreate; ejercicioNext is used only as the name spoken when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button,
     * which acts only while this is true; onTick and onFinish read it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either arrow, or exit in the close dialog) so a timer
     * still running can neither update the views nor start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value computed in onTick.
     */
    private int duration;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialogo info

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opening the info dialog stops the animation and pauses the countdown, which
                // resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(MainActivity5.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc= getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imagenRutina = (ImageView) findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.clases_04);

        // Titulo ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Nombre Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if reading fails,
        // the exception is ignored and the screen goes on without the GIF bytes set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Values captured by the detail listener below and sent as the "titulo", "desc", "gif" and
        // "video" extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen de cada ejercicio
        ImageView imagen_ejercicio1 = findViewById(R.id.ejer5);
        imagen_ejercicio1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio1 = (LinearLayout) findViewById(R.id.info);
        infoEjercicio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing the details pauses like the info button; this activity is not finished,
                // so returning lands back here still paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title); myIntent.putExtra("desc", description); myIntent.putExtra("gif", gif); myIntent.putExtra("video", video);
                        MainActivity5.this.startActivity(myIntent);
            }
        });

        // sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be set before the timer at the end of onCreate is built, since both its length and
        // its progress scale use it.
        duration = Integer.parseInt("45"); // Duration in seconds
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageViewBtnContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewBtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled so only the new one drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer, but it starts from
                // timeRemaining rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 100 down to 0: with duration 45 the divisor
                            // is 450, so 45000 ms gives 100, 22500 ms gives 50, and anything under
                            // 450 ms gives 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing or leaving takes effect here: the timer cancels itself at
                            // its next tick, at most 100 ms later, and timeRemaining keeps the
                            // last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that reaches its end after a pause or cancel from
                        // advancing to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Indicación de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView imageViewBtnPause = (ImageView) findViewById(R.id.pausa);
        imageViewBtnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation, speaks the cue and sets the flag; the running
                // timer stops itself on its next tick.
                gifImageView.stopAnimation();

                // Indicación de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView imageViewIzquierda = (ImageView) findViewById(R.id.left);
        imageViewIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick and its finish
                // callback cannot navigate again after this screen is replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(pause + nextExercise);
                }
                // The left arrow goes to the pause before this exercise, and its spoken cue names
                // the current exercise. The right arrow and natural completion both go to Pause_6
                // and announce the next one.
                Intent myIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(myIntent);
                // Disables the transition animation so the switch is immediate; finishing removes
                // this exercise from the back stack.
                overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });
        ImageView imageViewDerecha = (ImageView) findViewById(R.id.right);
        imageViewDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pause + nextExercise);
                }
                // Skips the remaining time and goes to the same screen that natural completion
                // reaches.
                Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView imageViewBackArrow = (ImageView) findViewById(R.id.buttonClose);
        imageViewBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back press show the same confirmation dialog, and both
                // pause the countdown.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare =  findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a system chooser to share a plain-text link; the countdown stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Timer barra
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as progress falls from 100 to 0.
        progressBar.setRotation(180);
        // Timer numeros
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners that use it are registered; those listeners run only on
        // clicks after onCreate returns, by which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer (cuenta atrás)
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible, and onStart restarts it even when
        // the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the created instance is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it also dismisses it; like the close and continue
            // buttons, that leaves the countdown paused until the screen's continue button is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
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
                    // Marks the screen cancelled so the stopped timer cannot navigate.
                    // finishAffinity then closes this activity and the ones below it in the task
                    // before Clase4Nivel2Entreno5 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5 .class));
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
     * Reached only from the onFinish of an unpaused, uncancelled timer. It zeroes the bar and
     * plays the whistle and the spoken pause cue with the next exercise name when their
     * preferences allow. Then it replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pause + nextExercise);
        }

        Intent myIntent2 = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(myIntent2);
        overridePendingTransition(0, 0);
        MainActivity5.this.finish();
    }

    /**
     * Loads the bottom banner with a request that lists DEVICE_ID as a test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Called when an ad is closed.
            }
            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded and ready to be displayed.
            }

        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity's resume and pause to the banner so its loading follows the
        // screen's visibility.
        if(mBottomBanner != null){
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
        // Cancelling here stops ticks from touching the views of a destroyed activity; the banner
        // is destroyed to release it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
