/*
 * Runs one timed exercise step of a workout: it shows the exercise name, an animated GIF read from
 * assets and a 35-second countdown, and moves on to the Pause_14 screen when the countdown ends.
 * The countdown is a helper timer whose ticks update the seconds label, the progress bar and
 * timeRemaining. Pausing only sets isPaused, after which the running timer cancels itself on its
 * next tick; the continue button then builds a fresh timer from timeRemaining. isPaused and
 * isCanceled are the shared state read by every timer callback, so the buttons that leave the
 * screen set both before finishing. Spoken cues and the end whistle depend on the "voz" and "pito"
 * preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.DialogInfoClases6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity{

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; the timer runs duration*1000 ms, and the progress formula
     * divides by duration*10 so that full time maps to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the exercise and cleared only by the continue button;
     * timer callbacks read it to cancel themselves and to skip onCountdownFinish.
     */
    private boolean isPaused =false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user skips or exits and cleared by continue along with isPaused; while it is
     * true, the timer callbacks do nothing but cancel.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from this value, so time that passed after that tick is not counted.
     */
    private long timeRemaining =0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Passed as the test device id on the AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken on a forward skip and at the natural end, since both
     * lead to Pause_14.
     */
    String ejercicioNext;

    /**
     * Builds the whole screen and starts the countdown at once; the listeners are attached before
     * progressBar, textView and ttsManager are assigned near the end, which works because clicks
     * are only delivered after onCreate returns.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---Vertical Portrait mode activated---//
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the exercise; the timer stops on its next tick
                // and stays stopped until the continue button is pressed, since nothing here
                // clears isPaused.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases6Nivel3Entreno18(MainActivity13.this);
            }
        });

        // Each chained assignment stores a value in a field and in a local; the locals are
        // effectively final, so the info listener below can capture them.
        String titu = ejercicioName = this.getResources().getString(R.string.z45);
        String des = ejercicioDesc = this.getResources().getString(R.string.Desc_z45);
        String g = ejercicioGif = "z45.gif";
        String v = ejercicioVideo = "Gd_n6VHpwJQ";
        ejercicioNext = this.getResources().getString(R.string.z33);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened, the exception is
            // ignored and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ((ImageView)findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                // The detail screen gets the same title, description, GIF asset name and video id
                // shown here; the exercise stays paused when it returns.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; changing this value also rescales the progress formula, which keeps full
        // time at 100.
        duration = Integer.parseInt("35");

        //---Ad mob---//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause; for example, a pause with 20,300 ms left
                // resumes from 20,300 ms with the bar at 20300/350 = 58.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;
                long durationToRun2 = timeRemaining;
                // Cancelling the previous timer first leaves a single timer updating the views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationToRun2, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A set flag makes the timer stop itself here rather than in the pause
                        // handler, so this tick's view updates are skipped.
                        if (isPaused|| isCanceled) {
                            this.cancel();
                            return;
                        } else {
                            // Integer division shows whole seconds; for example, 34,999 ms left
                            // displays 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 this is millis/350: 35,000 ms gives 100 and 17,500
                            // ms gives 50, so the bar value falls to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The check keeps a timer that ran out while paused, or after a skip, from
                        // opening the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //---Sound Play---//
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();
                //---Sound Play---//
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        ImageView buttonSkipBack = (ImageView) findViewById(R.id.left);
        buttonSkipBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before finish so the running timer neither updates views nor
                // reaches onCountdownFinish; onDestroy also cancels it.
                isPaused =true;
                isCanceled =true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(pausa + ejer);
                }
                // Skipping back opens Pause_13, while a forward skip and the natural end open
                // Pause_14; the zero transition animations make the switch instant.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                MainActivity13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSkipForward = (ImageView) findViewById(R.id.right);
        buttonSkipForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused =true;
                isCanceled =true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa  = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(pausa + ejer);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                MainActivity13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit confirmation and pauses; the dialog's continue choice only
                // dismisses it, so the user must press the continue button to resume.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise like the info screens do; it does not resume when
                // the chooser returns.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills as its value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS helper is created here, after the listeners; voice prompts use it only from
        // click handlers and onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35,000 ms, ticked every 100 ms.
        long durationToRun = (duration * 1000);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Same callbacks as the resume timer; it starts immediately, so the exercise runs as soon
        // as the screen opens.
        countDownTimer = new CountDownTimer(durationToRun, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused|| isCanceled) {
                    this.cancel();
                    return;
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, regardless of isPaused; the
        // countdown is not restarted.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit confirmation and pauses, like the close
        // button.
        DialogCerrarRutina dialog =new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    //---Boton Cerrar Dialog---//
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; callers do not need to keep the object.
         */
        private DialogCerrarRutina(Context context) {

            //---crear cuadro de Dialogo---//
            Dialog dialog = new Dialog(context);

            //---forma el titulo del Dialogo---//
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //--cancelar del Dialogo---//
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //---Dialogo xml---//
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //---Widget Dialog---//
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit marks the timer as canceled, then finishAffinity finishes this activity
                    // and those below it with the same affinity before the plan screen is started.
                    isCanceled =true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Continue only closes the dialog; the exercise stays paused.
                    dialog.dismiss();
                }
            });

            //---utilizacion del Dialogo---//
            dialog.show();
        }
    }

    /**
     * Reached only from an onFinish that is neither paused nor canceled; it clears the bar, plays
     * the whistle and announces the next exercise if those are enabled, then replaces this screen
     * with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(pausa + ejer);
        }
        //---Intent---//
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        MainActivity13.this.overridePendingTransition(0, 0);
        finish();
    }
//---Ad mob---//
    private void setUpBottomBanner() {

        // Builds one request marked with DEVICE_ID and loads the banner; the listener's callbacks
        // are empty.
        AdRequest adRequest = new AdRequest.Builder()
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
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling here stops ticks from reaching the views of a destroyed activity when it ends
        // some way other than through the skip buttons.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
