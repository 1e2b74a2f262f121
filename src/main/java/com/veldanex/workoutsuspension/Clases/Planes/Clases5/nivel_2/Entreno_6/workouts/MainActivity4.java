/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a GIF loaded from
 * assets and a 40-second countdown drawn as a number and a progress bar, then opens Pause_5 when
 * the countdown ends. The running timer reads the shared flags isPaused and isCanceled on every
 * tick. Info, pause, share, close and back set isPaused, so the timer cancels itself, and the
 * continue button builds a new timer from timeRemaining. The left and right buttons set both
 * flags, open Pause_4 or Pause_5 and finish this activity, while the "voz" and "pito" preferences
 * control spoken prompts and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it is turned into milliseconds for the timer and used as the
     * divisor scale for the progress bar.
     */
    private int duration;
    /**
     * Starts false so the first timer runs; the continue button ignores taps unless this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that are not paused or canceled, so it holds the time left at the last
     * active tick, and continue restarts from that value.
     */
    private long timeRemaining=0;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on through the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // horizontal = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // vertical = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; it stops itself on its next tick because
                // isPaused is set, and only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(MainActivity4.this);

            }
        });


        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        // Sent to the detail screen as the "video" extra.
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);



        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Captures the current values for the detail intent built inside the click listener below.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //ejer4
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // This activity is not finished, so returning from the detail screen lands back
                // here with the timer paused.
                Intent i = new Intent(MainActivity4.this,DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // Preferences are read at each voice or whistle decision, so a changed setting applies on
        // the next prompt.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        duration = 40;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning early while running stops a second timer from being started next to
                // the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeInMillis = timeRemaining;

                // Cancels any earlier timer before the field is replaced, so no old instance keeps
                // updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, which bounds how long a pause takes to be noticed.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39,999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50 and 399 ms gives 0: the percentage of the exercise still
                            // remaining.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Prevents navigating away if a pause or cancel happened after the last
                        // tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pressing pause again while already paused repeats the spoken message; the timer
                // stops at its next tick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String pauseMessage = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pauseMessage);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so neither a late tick nor onFinish acts; the timer itself is
                // cancelled in onDestroy after finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String startMessage = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(startMessage);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Disables the transition animation, so the swap to the pause screen is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String startMessage = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(startMessage);
                }

                // Same destination as a normal countdown finish.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own constructor shows it. Closing it with X or continue does not
                // resume the timer; the continue button on this screen must be pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains from the opposite end as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Built before the first timer starts, so the voice branches in the listeners and in
        // onCountdownFinish find a ready manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Casting before multiplying keeps the product in long arithmetic: 40 × 1000 = 40,000 ms.
        final long timeInMillis = (long) duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are checked on each tick and at the start of onFinish, so after a pause
                // or cancel this timer can still run for up to 100 ms more before it stops.
                if (isPaused || isCanceled) {
                    // cancel() here is the timer's own method, so it stops only this instance; a
                    // later continue creates a new one.
                    cancel();
                } else {
                    // Same display and progress rules as the timer built by the continue button.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;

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
        // Restarts the animation every time the screen becomes visible, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The superclass method is not called, so back shows the close dialog instead of leaving,
        // and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // play whistle if enabled
        if(sharedPref.getBoolean("pito",true)) {
            // Uses the application context, which stays valid after this activity finishes below.
            SoundPool.playWhistle(getApplicationContext());
        }
        // speak out start of pause
        if(sharedPref.getBoolean("voz",true)) {
            // Announces the rest period together with the name of the next exercise.
            String stopMessage = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(stopMessage);
        }

        // The natural end goes to the same pause screen as the right button.
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // The request is built once and loaded right away, and the listener is attached after
        // loading starts.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //Create Ad Request
        mBottomBanner.loadAd(request); //Start load the ad.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    @Override public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive when the banner field is not set.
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
        // Cancelling here stops tick callbacks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its listeners can set isCanceled and call activity methods.
     * Building an instance shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own background appear.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonMainMenu = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonMainMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any pending timer callback from opening the pause screen.
                    // finishAffinity clears this task's activities before the plan screen is
                    // started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until continue is pressed
                    // on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }}
