/*
 * Runs one timed exercise screen of a workout sequence: onCreate loads the exercise's name,
 * description, GIF asset and next-exercise name, wires the control buttons, and starts a 50-second
 * countdown that drives a seconds label and a progress bar. The flags isPaused and isCanceled are
 * shared by every listener and by both timer instances, and any tick that sees either flag set
 * cancels its own timer. The continue button builds a fresh timer from timeRemaining. When the
 * countdown completes, or the user skips, optional spoken cues and a whistle play, then the
 * activity opens a pause screen and finishes itself; a close dialog or the back key offers the way
 * out to the class screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every field below is shared between onCreate's anonymous listeners and the timer callbacks, so a
 * flag set in one listener is seen by the next tick of whichever timer is running.
 */
public class MainActivity8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate; the listeners that speak can only fire after
     * onCreate has returned, by which point it is set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, detail, share and close actions and by the back key; the continue
     * button is the only place that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so that neither timer's onFinish starts a second handoff
     * after a skip or an exit.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue restarts from this value, so a
     * pause at 31,400 ms gives a new 31.4-second timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in whole seconds, used both for the first timer's length (duration * 1000
     * ms) and as the progress divisor.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is only spoken, on a right skip or on completion; ejercicioName is spoken
        // on a left skip.
        ejercicioName = getResources().getString(R.string.z20);
        ejercicioDesc = getResources().getString(R.string.Desc_z20);
        ejercicioGif = "z20.gif";
        ejercicioVideo= "cGd6TOb4q1I";
        ejercicioNext = getResources().getString(R.string.z24);


        ImageView img  = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_21);

        TextView text  = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory before handing it to the view; on an IOException the
        // view simply gets no animation and the rest of onCreate continues.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Fixed local copies captured by the info listener below, which forwards them as extras to
        // the detail screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView toolImage = findViewById(R.id.ejer8);
        toolImage.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first makes the running timer cancel itself on its next tick, so
                // returning from the detail screen leaves the exercise paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds for this exercise.
        duration = Integer.parseInt("50") ;
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases21NoEquip dialogInfoClases21NoEquip = new DialogInfoClases21NoEquip(MainActivity8.this);

            }
        });





        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so taps while the timer is running never start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels the timer still referenced before replacing it, so only the newest timer
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A tick that arrives after a pause or skip stops its own timer instead of
                        // updating the views, which freezes timeRemaining at its last value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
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

                // Spoken cues are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String sn_weiter  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the timer stops on its next tick, within about 100 ms, and
                // continue later resumes from timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the abandoned timer cancels on its next tick and skips
                // onCountdownFinish, leaving this click as the only handoff.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa  = getResources().getString(R.string.pausa);
                    String ejercicioPrev = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioPrev);
                }
                // Left opens Pause_8, while right and natural completion both open Pause_9; each
                // path drops the transition animation and finishes this activity so it leaves the
                // back stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent );
                overridePendingTransition( 0, 0 );
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handoff as completion, but without the whistle and without clearing the
                // progress bar.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa  = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity8.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent );
                overridePendingTransition( 0, 0 );
                finish();
            }

        });



        ImageView close=findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local is enough;
                // closing it with its continue button leaves the exercise paused until the
                // screen's continue button is pressed.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton=findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store link, routed through a chooser so the user
                // picks the target app.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });






        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored while progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Speech is initialised after the listeners are attached, which still happens before any
        // of them can be clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 50 this runs 50,000 ms and ticks every 100 ms; at 37,250 ms left the label
        // shows 37 and progress is 37250 / 500 = 74.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whether or not the timer is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * An inner, non-static class, so its buttons can set isCanceled and finish the enclosing
     * activity directly.
     */
    private class DialogCerrarRutina {
        final Dialog dialogCerrarRutina;


        private DialogCerrarRutina(Context context){
            dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close icon, with no change to
            // the paused state.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar= dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialogCerrarRutina.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked canceled before finishing so any late callback from a timer still
                    // running does nothing.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();

                }
            });


            dialogCerrarRutina.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the exercise and asks through the exit dialog.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar just above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            // Despite the local's name, this announces the next exercise, matching the Pause_9
            // screen opened below.
            String ejercicioPrev = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioPrev);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The configured device is registered as a test device for this request.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);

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
    public void onResume() {
        super.onResume();
        // Guards against lifecycle calls arriving before onCreate has found the banner view.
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
        // Cancels the timer so no tick or finish callback touches views or starts an activity
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
