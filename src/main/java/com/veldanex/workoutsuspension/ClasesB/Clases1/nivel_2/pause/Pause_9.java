/*
 * Runs a 55-second countdown between two exercises, showing a looping asset GIF of the upcoming
 * exercise, a seconds label and a progress bar, then plays a whistle and speaks the exercise name
 * according to preferences and opens MainActivity9. Every button handler and both timer instances
 * share the isPaused and isCanceled flags. Setting either flag makes the running timer cancel
 * itself on its next tick and stops its onFinish from navigating. timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from that point. Arrow buttons jump
 * to MainActivity8 or MainActivity9, and the close button and back key open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.DialogInfoClases1Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Read by the timer callbacks and button handlers for the "pito" and "voz" flags, which gate
     * the whistle and the spoken announcements; both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; also the divisor base for the progress value, so it must be set
     * before the first tick.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;   // indicates if the counter is paused or not
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // indicates if the counter is manually canceled to start another exercise counter (right and left arrows)
    private long timeRemaining = 0;     // time remaining for the timer when paused - used for resume
    private TextView textView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Only pauses: the dialog is built and shown by its constructor, and the running timer
        // notices isPaused on its next tick and cancels itself, so resuming needs the continue
        // button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases1Nivel2 infoClases = new DialogInfoClases1Nivel2(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the view simply stays
        // without animation; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies are needed so the anonymous click listener below can capture them.
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent cl = new Intent(Pause_9.this, DetailActivityClases.class);
                cl.putExtra("titulo", titulos);
                cl.putExtra("desc", desc);
                cl.putExtra("gif", gif);
                cl.putExtra("video", video);
                startActivity(cl);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string to seconds: 55 here gives a 55000 ms countdown ticking every 100
        // ms.
        final String pause = "55";
        duration = Integer.parseInt(pause);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite visual direction from its
        // default fill.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //timer
        long timerTime = duration * 1000;
        // The first timer starts immediately on creation; any later timer comes from the continue
        // button and starts from timeRemaining rather than the full duration.
        countDownTimer = new CountDownTimer(timerTime, 100) {
            @Override
            public void onTick(long timeUntilFinished) {
                // Updates run only while neither flag is set; otherwise the timer stops itself,
                // which is how pause, arrows and exit halt counting without holding a reference
                // elsewhere.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(timeUntilFinished / 1000));
                    // Maps remaining milliseconds onto a 0 to 100 scale: with duration 55 the
                    // divisor is 550, so 55000 ms gives 100 and 27500 ms gives 50.
                    int prog = (int)(timeUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);
                    // Saved on every live tick so a later resume continues from at most 100 ms
                    // behind where the pause happened.
                    timeRemaining = timeUntilFinished;
                }
                else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, which would
                // otherwise open the next exercise anyway.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next exercise does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is the whole effect; the local is never used afterwards.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown the same way as the pause button, so the user must
                // press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" ;
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the timer only from timeRemaining; after a pause the old timer has
                // already cancelled itself on a tick, and cancel here also covers one that has not
                // ticked yet.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick is not
                // taken as a cancel signal.
                isPaused = false;
                isCanceled = false;

                //timer
                long timerTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerTime, 100) {
                    @Override
                    public void onTick(long timeUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(timeUntilFinished / 1000));
                            // Same scale as the first timer: the divisor stays based on the full
                            // duration, not on the shorter resumed time, so the bar picks up where
                            // it stopped.
                            int prog = (int)(timeUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = timeUntilFinished;
                        }
                        else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // reset
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0); // disable the animations
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer itself stops on its next tick and timeRemaining
                // keeps its last value for resuming.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes the timer cancel on its next tick and
                // makes onFinish return early, so it cannot also start MainActivity9.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise name, matching the MainActivity8 destination
                    // below.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the same destination the
                // countdown would reach, using finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, paired with the stop in
        // onStop so the animation does not run while hidden.
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it pauses and opens the exit dialog, whose leave
        // button performs the exit.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device; the
        // listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    /**
     * Forwards the activity lifecycle to the banner; the null checks cover a banner that was never
     * found in the layout.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its handlers can set the activity's isCanceled flag and call finish and
     * startActivity directly; building an instance shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by tapping outside it or by back; like
            // close and continue, that leaves isPaused set, so counting resumes only through the
            // continue button.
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
                    // Marks the countdown as cancelled so its next tick stops it and onFinish
                    // cannot navigate after leaving, then returns to Clase1ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase1ActivityNivel_2.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the screen's own continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
