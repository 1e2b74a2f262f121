/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows that exercise's
 * title, a looping GIF, a progress bar and the seconds left. When time runs out, the timer plays
 * the whistle and speaks the exercise name if the "pito" and "voz" preferences allow, then opens
 * MainActivity11. Buttons pause the countdown by setting the isPaused or isCanceled flags, and the
 * running timer cancels itself on its next tick, leaving timeRemaining as the point to resume
 * from. The continue button builds a fresh timer from timeRemaining, while the arrows and the exit
 * dialog set isCanceled so that no late finish can navigate again.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen activity; the timer, its flags and the GIF view are shared by the button listeners,
 * the lifecycle methods and the inner exit dialog.
 */
public class Pause_11 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicioName is both the title shown and the text spoken when the rest ends; ejercicio0Name
     * is what the left arrow speaks.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it also sets the progress scale, since progress is the milliseconds
     * left divided by duration times ten.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * A timer that sees this true on a tick cancels itself, and the continue button acts only
     * while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left, so a timer callback neither updates the views nor navigates
     * after an arrow or the exit button was used.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the countdown restarts from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Builds the screen, starts the countdown at once and wires every button; textView,
     * progressBar and ttsManager are set before the timer starts because its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog raises isPaused, so the countdown stops on its next tick until
        // continue is pressed.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_11.this);
            }
        });
//************************** EJERCICIOS ***************************
        ejercicio0Name = this.getResources().getString(R.string.trx_01);
        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        //************************************************************
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets; if the asset can't be opened, the exception
        // is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView imageView = (ImageView)findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_07);
        //************************************************************
        final String titu = ejercicioName, des = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen also pauses the countdown, so the rest does not run out
            // while that screen is on top.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //******************* BANNER *************************
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //*****************************************************
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the timer checks the flags here and
                // cancels itself, so timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled){
                    cancel();
                } else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms left gives 100, 30000 gives
                    // 50 and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that was paused or canceled must not start the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the same task, so
                // pressing back does not return to earlier screens.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Dismissing this dialog with its close or continue button leaves the countdown
                // paused until continue is pressed on the screen.
                new DialogCerrarRutina(Pause_11.this); gifImageView.stopAnimation(); isPaused = true;
            } });
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                gifImageView.stopAnimation(); isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            } });
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Ignored unless paused, which keeps a second timer from starting while one is
                // running.
                if (!isPaused) return;
                //continua:
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation(); isPaused = false; isCanceled =false;
                // For example, pausing with 42300 ms left starts the new timer at 42300 ms, so the
                // bar resumes near 70 and the text at 42.
                long remainingMillis = timeRemaining;
                // The old timer is canceled too, in case it has not yet seen the pause flag on a
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish handling as the first timer, but counting only the time
                // that was left.
                CountDownTimer counterTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //TERMINA:
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                counterTimer.start();
                // Storing the new timer lets a later resume and onDestroy cancel it.
                countDownTimer = counterTimer;
            }});
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                gifImageView.stopAnimation(); isPaused = true;
                //PAUSA:
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }});
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Both flags are raised before leaving, so the running timer neither writes to the
                // views nor opens MainActivity11 after this screen has moved to MainActivity10.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the finish path, only this activity is closed, so the activities below it
                // stay.
                finish();
            }});
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Skips the rest of the pause and goes straight to MainActivity11, with the flags
                // set so the timer can't open it a second time.
                isPaused = true;isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }});
        }
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts only the GIF; the countdown needs the continue button.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the countdown keeps running while the screen is hidden.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the exit dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this); gifImageView.stopAnimation(); isPaused = true;
    }
    /**
     * Exit confirmation dialog; as an inner class it can set isCanceled and finish the enclosing
     * activity.
     */
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss, leaving isPaused as the caller
            // set it.
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) { dialog.dismiss(); } });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    // isCanceled is raised first so the timer cannot move on to the next exercise
                    // once the routine is abandoned; the class menu is then opened.
                    isCanceled = true; dialog.dismiss(); finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) { dialog.dismiss(); } });
            dialog.show();
        }
    }
    private void setUpBottomBanner()
    { AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest); mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        }); }
    @Override
    public void onResume() {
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
        } }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here keeps the timer from firing callbacks, including navigation in onFinish,
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    } }
