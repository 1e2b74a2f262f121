/*
 * Runs one timed exercise of a suspension-training workout: it shows the exercise's title, preview
 * image and looping GIF, then counts down 40 seconds while a progress bar drains and a text view
 * shows whole seconds. Pause, resume and the info, detail, share and close actions all work
 * through the shared isPaused and isCanceled flags, which make the running timer cancel itself on
 * its next tick. Resume builds a new timer from the saved timeRemaining. The left arrow opens
 * Pause_8. The right arrow and the end of the countdown both open Pause_9, with an optional
 * whistle and spoken announcement, and then finish this screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the starting milliseconds and also scales the progress
     * bar.
     */
    private int duration;
    /**
     * True while the countdown should be stopped; the next onTick sees it and cancels the running
     * timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this exercise, so that neither onTick nor onFinish acts again, even if a
     * resume reset isPaused.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Holds the last millisUntilFinished value seen by an active tick, so that resume restarts the
     * countdown from where it stopped.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data, read from resources in onCreate and passed to the detail screen and the
     * spoken announcements.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Get Dialog
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the timer; only the resume button
        // restarts them.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name; the GIF bytes are read from the app's assets below.
        ejercicioGif = "z37.gif";
        // Passed to the detail screen under the "video" key.
        ejercicioVideo = "rOmAC7jScvU";
        // Name of the following exercise, spoken when moving right or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z32);

        // Get Image
        ImageView preview = (ImageView)findViewById(R.id.image);
        preview.setImageResource(R.drawable.clases_05);

        // Get Title
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, so the screen still works with an empty GIF
        // view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies of the fields so that the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        // ImageView Ejercicios
        ImageView ejer = (ImageView)findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // Get Detail Ejercicio
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the GIF and timer, then opens the detail screen with the
        // exercise's title, description, GIF name and video key.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation(); // Detener Gif
                isPaused = true; // Pausar Timer

                // Open Detail Activity
                Intent d = new Intent(MainActivity8.this, DetailActivityClases.class);
                d.putExtra("titulo", finalTitulo);
                d.putExtra("desc", finalDesc);
                d.putExtra("gif", finalGif);
                d.putExtra("video", finalVideo);
                startActivity(d);
            }
        });

        // ImageViews Herramientas Invisibles
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        // This layout is shared with other exercises; the tool icons for slots 11 to 15 are hidden
        // here and only slot 8 is shown.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Habilitar Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Dificultad
        String sDuration = "40";

        // Duración Exercise
        duration = Integer.parseInt(sDuration);

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner to be set first, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        // onclick ImageButton Continue
        ImageView next = (ImageView) findViewById(R.id.continuar);
        // Resume button: restarts the GIF and starts a fresh timer for the saved remaining time.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps cannot start a second timer
                // alongside one that is still running.
                if (!isPaused) return;

                // Estado Gif
                gifImageView.startAnimation();

                // Estado Timer
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before it is replaced, so only one timer object ticks
                // at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; with timeRemaining at 23500 the display starts at 23 and the
                // bar at 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a 0–100 value: with duration 40 the divisor
                            // is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here because pausing only sets a flag; resume
                            // will create a new one.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Ignores completion after a pause or cancel, so the next screen is not
                        // opened twice or while paused.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on unless turned off.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // onclick ImageButton Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pause button: stops the GIF, optionally speaks the pause text, then sets isPaused so the
        // timer cancels on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Estado Gif
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // onclick ImageButton Left
        ImageView previous = (ImageView)findViewById(R.id.left);
        // Left arrow: stops this exercise for good, announces the current exercise name, and moves
        // to the previous rest screen, Pause_8.
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioName;
                    String text = pausaText + nameEjer;
                    ttsManager.initQueue(text);
                }
                // Open Pausa
                Intent previous = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(previous);

                // Leave Activities
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // onclick ImageButton Right
        ImageView nextt = (ImageView)findViewById(R.id.right);
        // Right arrow: same path as the left arrow, but it announces the next exercise and opens
        // Pause_9, as a finished countdown does.
        nextt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioNext;
                    String text = pausaText + nameEjer;
                    ttsManager.initQueue(text);
                }
                // Open Pausa
                Intent next = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(next);

                // Leave Activities
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // onclick buttonClose
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        // Pauses behind the close dialog; the dialog itself decides whether to leave or stay.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);

                // Estado Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // onclick buttonShare
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Estado Gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers a plain-text share through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Initiate progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it appears to drain from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Init Speech
        ttsManager = new TTSManager();
        // Created after all the click listeners, but they only use it when clicked, which happens
        // after onCreate has run.
        ttsManager.init(MainActivity8.this);

        // Cuenta atrás
        int startTime = duration * 1000;

        // First countdown, started right away; it follows the same tick and finish rules as the
        // resume timer.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
               if (isPaused || isCanceled) return;
               onCountdownFinish();
            }
        }.start();
    }

    // Activar Gif cuando se inicia Actividad
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail screen; the timer stays paused.
        gifImageView.startAnimation();
    }

    // Detener Gif cuando se inicia otra Actividad
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while another activity covers this one.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        // Show close dialog
        DialogCerrarRutina paus = new DialogCerrarRutina(MainActivity8.this);

        // Estado Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog as soon as it is constructed; the instance is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the user still has
            // to press resume to restart the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leave: marks the run cancelled, clears this task's activities and reopens the
            // workout's plan screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));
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

    /**
     * Called only from onFinish when neither flag is set: it empties the bar, plays the whistle if
     * "pito" is on, announces the next exercise if "voz" is on, then moves to Pause_9.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nameEjer = ejercicioNext;
            String text = pausa + nameEjer;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Ads
    private void setUpBottomBanner(){

        // Loads the banner with a request that marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Empty listener; ad load and close events cause no change.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){}

            @Override
            public void onAdLoaded(){}
        });
    }

    // Ads
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner lifecycle calls.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    // Ads
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that it cannot tick or finish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
