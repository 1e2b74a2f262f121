/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from the assets, counts down 40 seconds on a text label and a rotated progress
 * bar, then moves on to the Pause_15 screen. The controls coordinate through two shared flags,
 * isPaused and isCanceled, which every countdown checks on each tick and at finish. A set flag
 * makes the running timer cancel itself, while timeRemaining keeps the last remaining time so
 * continuar can build a fresh countdown from it. Spoken cues go through TTSManager and a whistle
 * through SoundPool, each switched by a stored preference, and a bottom banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 40 in onCreate; both countdowns divide by duration * 10
     * to turn remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the exercise; tick handlers cancel their timer when they see
     * it, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this exercise (left, right, or exit from the close dialog) so any
     * pending tick or finish callback does nothing further; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume countdown starts from this
     * value.
     */
    private long timeRemaining = 0;

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers halt the GIF
     * and set isPaused themselves around creating it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown stays stopped until
                    // continuar is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so a still-live countdown neither updates views nor
                    // fires onCountdownFinish; finishAffinity then closes this activity and those
                    // below it with the same affinity before the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick
                // before the info dialog opens.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(MainActivity14.this);
            }
        });

        // Valores del Ejercicio

        final String titulo = this.getResources().getString(R.string.z43);
        final String desc = this.getResources().getString(R.string.Desc_z43);
        final String gif = "z43.gif";
        final String video = "4h8Kr1iYGqs";
        String mensaje = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
        // These fields feed the spoken cues: ejercicioName before moving to Pause_14,
        // ejercicioNext before moving to Pause_15.
        ejercicioName = this.getResources().getString(R.string.z43);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = this.getResources().getString(R.string.z75);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory from the assets; if opening or reading fails the
            // exception is swallowed and setup continues without animation bytes.
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //setting preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first countdown runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring the tap unless paused keeps two countdowns from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may still be alive if no tick has run since the pause, so it is
                // cancelled before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only the remaining time, e.g. paused at 23400 ms left gives a 23.4 s
                // timer, while progress still divides by the full-length 400, so the bar resumes
                // near 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 23400 ms shows 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees either flag cancels this timer; timeRemaining keeps
                            // the value from the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {if (isPaused || isCanceled) return; onCountdownFinish();}
                }.start();
                // The voice preference defaults to on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = MainActivity14.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF, queues the spoken cue and sets the flag; the
                // countdown itself stops at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity14.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so any remaining callback of this timer stays
                // inert; Pause_14 starts without a transition animation and finish() closes this
                // screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = MainActivity14.this.getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead the same way the natural end does, going to Pause_15 with the next
                // exercise's name spoken.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = MainActivity14.this.getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
               // Same exit path as the back button: dialog first, then GIF and countdown halted.
               new DialogCerrarRutina(MainActivity14.this);
               gifImageView.stopAnimation();
               isPaused = true;
           }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise, then offers the store link as plain text through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction to its default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created and initialised before the first countdown starts; the pause, continuar and skip
        // handlers above only run after onCreate returns, so they always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown over the full duration * 1000 ms with a 100 ms interval argument.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {cancel();}
            }

            @Override
            public void onFinish() {if (isPaused || isCanceled) return; onCountdownFinish();}
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving; the exercise stays paused until continuar
        // is tapped.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a finish callback whose timer was neither paused nor canceled: empties the
     * bar, plays the whistle if the pito preference is on (default on), speaks the next exercise,
     * opens Pause_15 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String msg = MainActivity14.this.getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(msg);
        }
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Registered as a test device on every banner request made here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Loads the bottom banner; the listener's two callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner lifecycle calls in case the view lookup returned
        // nothing.
        if (null != mBottomBanner)
            mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if (null != mBottomBanner)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a live countdown from calling back into views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != mBottomBanner)
            mBottomBanner.destroy();
    }

    /**
     * Filled in onCreate; ejercicioName and ejercicioNext are the ones read by the skip handlers
     * and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

}
