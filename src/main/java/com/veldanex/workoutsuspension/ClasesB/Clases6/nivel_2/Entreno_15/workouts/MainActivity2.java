/*
 * Runs one timed exercise screen: it shows the exercise title, an animation loaded from assets,
 * and a 40-second countdown that drives a seconds counter and a progress bar. Two shared flags,
 * isPaused and isCanceled, coordinate the controls. Pause, info, detail, share and close set
 * isPaused, the running timer cancels itself on its next tick when either flag is set, and the
 * continue button builds a fresh timer from timeRemaining. When the countdown ends or an arrow is
 * pressed, a spoken cue is queued and control passes to a pause screen, finishing this activity.
 * The close dialog can instead clear the task and open Clase6Nivel2Entreno15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; the tick handlers also use it to scale
     * remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise; the timer reads it on each tick and in
     * onFinish, so a paused run neither updates the UI nor moves on to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen through the arrows or the exit button, so a timer still pending
     * cannot trigger onCountdownFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button restarts
     * the countdown from this value, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and pausing before opening the info dialog freezes the
                // exercise while the dialog is up; the timer halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(MainActivity2.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.trx_02);
        ejercicioDesc = this.getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        // Passed unchanged to the detail screen as its "video" extra; nothing else in this class
        // reads it.
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = this.getResources().getString(R.string.trx_17);


        // Show and print the exercise information in the screen
        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_b_06);
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read whole from assets into memory; if the asset cannot be opened, the
            // exception is swallowed and the view is left without an animation while the timer
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView iv2 = findViewById(R.id.ejer2);
        iv2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalle = (LinearLayout) findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras use the keys "titulo", "desc", "gif" and "video";
                // DetailActivityClases is expected to read them under the same names.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 40, so the countdown below starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");



        // Load adSets for bottom banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Resume the timer from the remaining time
        final ImageView cont = findViewById(R.id.continuar);

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming is ignored unless something has paused the exercise, which stops a
                // second timer from being stacked on a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeLeftInMillis = timeRemaining;

                // Cancels any previous timer so that only one instance ever writes to the counter
                // and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a paused one has already cancelled itself in
                // onTick; it ticks every 100 ms from the saved remaining time.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50, and 399 ms gives 0, so the bar shows the percentage left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how a pause actually stops the countdown: the timer cancels
                            // itself on the first tick after a flag is set.
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                }.start();

                // Spoken cues are on unless the "voz" preference has been set to false; ttsManager
                // is created at the end of onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = MainActivity2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }
        });

        //pause the timer
        final ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This button does not cancel the timer itself; setting isPaused below lets the
                // next tick do that and keeps timeRemaining at its last value.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });


        // go to previous exercise
        final ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so a timer callback that is still pending
                // cannot start Pause_3 on top of this navigation.
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)){
                    String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, while the right arrow and
                    // the natural finish announce ejercicioNext.
                    ttsManager.initQueue(pausa + ejercicioName );
                }


                Intent intent =new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Disables the transition animation; finish removes this screen from the back
                // stack, so back from the pause screen does not return here.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //go to next exercise
        final ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)){
                    String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent =new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // cerrar la actividad
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown from its constructor; the exercise stays paused until the
                // continue button is pressed, even if the dialog is dismissed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir_entrenamiento
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a fixed plain-text message through the system chooser; nothing about the
                // current exercise is included.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the bar visibly drains as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the first countdown starts, so onCountdownFinish and the click
        // handlers can queue speech.
        ttsManager.init(this);


        int timeLeftInMillis = duration * 1000;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The initial countdown uses the same tick and finish logic as the continue handler,
            // starting from the full 40000 ms.
            countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // A finish that arrives while paused or after leaving is ignored, so the move to
                // the next screen happens only through an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, whatever the value of
        // isPaused; the timer is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside touch only dismisses the dialog; the exercise
            // stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled so a timer callback still pending cannot open
                    // Pause_3 after the task is cleared.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase6Nivel2Entreno15 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));

                }
            });



            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; isPaused stays true, so the user must still press
                    // the continue button to restart the countdown.
                    dialog.dismiss();

                }

            });


            dialog.show();

        }
    }







    /**
     * Runs only from an uninterrupted timer's onFinish: it empties the bar, plays the whistle
     * unless "pito" is false, announces the next exercise unless "voz" is false, and then replaces
     * this screen with Pause_3.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent =new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {
        // The built request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events have no
        // effect on the exercise.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }





    /* AdSet screen management activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity lifecycle; the null checks cover
        // callbacks that run before onCreate has assigned the banner.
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
        // Cancelling here stops ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
