/*
 * Runs one timed exercise step: onCreate shows the title, loads the gif from assets and starts a
 * 50-second countdown whose ticks write whole seconds to a label and a shrinking value to a
 * progress bar. Listeners and timers share isPaused, isCanceled and timeRemaining. Pause, info,
 * share, close and back only raise isPaused, and the running timer cancels itself on its next
 * tick, keeping the last remaining time. Only continuar clears isPaused, starting a fresh timer
 * from timeRemaining. Reaching zero or tapping right opens Pause_4, and left opens Pause_3; each
 * finishes this activity. Voice and whistle follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Set in onCreate: the name is shown as the title and spoken by the left button. Name, desc,
     * gif and video are handed to DetailActivityClases by the info row.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken by the right button and by onCountdownFinish, each time after the pausa string.
     */
    String ejercicioNext;


    ////////////////////////////////////////////////////////////////////////////////////////////////

    private GifImageView gifImageView;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;


    /**
     * Stays null until near the end of onCreate. Every use is inside a click or timer callback,
     * and those run only after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Raised by pause, info, share, close, back, left and right, and cleared only by continuar.
     * Each tick checks it and cancels the timer when it is set, and onFinish skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when leaving the screen (left, right, or salir in the close dialog), so neither
     * timer callback acts once navigation has begun. Continuar resets it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts the countdown from this
     * value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the gif and the countdown. Nothing in this class
                // resumes them when it closes, so the user taps continuar afterwards.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases5Nivel3Entreno2(MainActivity3.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);


        ImageView imageJpg = findViewById(R.id.image);
        imageJpg.setImageResource(R.drawable.clases_b_05);


        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);


        // Assign our instance to the gifImageView widget
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view. On IOException the view gets
        // no frames and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView imageToolJpg = findViewById(R.id.ejer3);
        imageToolJpg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Pausing first keeps the countdown stopped while the detail screen is open.
                // onStart restarts only the gif when the user returns.
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);

                startActivity(i);
            }
        });

        // The shared layout activity_clase_ejercicio has these five icon slots, and all are hidden
        // on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the countdown to 50 seconds: the first timer gets 50 * 1000 = 50000 ms, and
        // progress is divided by 50 * 10 = 500.
        duration = Integer.parseInt("50");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can be resumed. A tap during a running countdown returns
                // here, so there is never a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer normally cancelled itself on its first paused tick. Cancelling
                // again here covers a pause set after its last tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, a pause at 31200 ms restarts a 31200
                // ms countdown, and the label carries on from 31.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){

                            // Integer division truncates to whole seconds: 31200 / 1000 = 31, and
                            // 999 shows as 0.
                            textView.setText(String.valueOf(millisUntilFinished / MILLI_SECONDS_MULTIPLIER));
                            // Progress starts at 100 for any duration, since duration*1000 /
                            // (duration*10) = 100. With 50 s, 25000 / 500 = 50, and it falls
                            // towards 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            // A paused or cancelled screen stops the timer here. timeRemaining
                            // keeps the value from the previous running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Without this guard, a timer ending while paused or after left/right
                        // would open Pause_4 and finish the activity on its own.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pause does not cancel the timer directly. The flag makes the next onTick call
                // cancel(), which leaves timeRemaining intact.
                isPaused = true;

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before navigating, so the running timer stops itself and its
                // onFinish cannot also open Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String pausaText = getResources().getString(R.string.pausa);
                    String nextEjercicioVoz = ejercicioName;
                    // The text is the pausa string immediately followed by the exercise name; no
                    // separator is added here.
                    ttsManager.initQueue(pausaText + nextEjercicioVoz);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // 0, 0 turns off the enter and exit animations, so the pause screen replaces this
                // one directly.
                overridePendingTransition(0, 0);
                // Takes this activity off the back stack. The timer is also cancelled in
                // onDestroy.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the left button, but it moves on to Pause_4 and announces ejercicioNext
                // instead of the current exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String pausaText = getResources().getString(R.string.pausa);
                    String nextEjercicioVoz = ejercicioNext;
                    ttsManager.initQueue(pausaText + nextEjercicioVoz);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close only asks for confirmation. The workout stays paused while the dialog is
                // up, and after it is dismissed without exiting.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser. The workout
                // stays paused afterwards until continuar is tapped.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the falling progress drains from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown runs the full duration with the same tick and finish logic as the
        // timer that continuar builds.
        countDownTimer = new CountDownTimer(duration*MILLI_SECONDS_MULTIPLIER, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / MILLI_SECONDS_MULTIPLIER));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        };
        // Started at the end of onCreate, so the countdown runs as soon as the screen appears.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to the foreground, even while isPaused is set. Only the
        // countdown stays paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the same confirmation dialog as the close button
        // and pauses the workout.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Converts seconds to milliseconds for the timer length and back again for the label.
     */
    private static final long MILLI_SECONDS_MULTIPLIER = 1000;
    /**
     * Countdown length in seconds. It also scales the progress value, so the bar always starts at
     * 100.
     */
    private int duration;

    /**
     * Runs when the countdown reaches zero. It clears the bar, plays the whistle if "pito" is
     * enabled (default true), and speaks the next exercise if "voz" is enabled (default true). It
     * then opens Pause_4, the same screen the right button opens.
     */
    private void onCountdownFinish() {

        // Zeroed explicitly because the last tick can leave a small value, e.g. 550 / 500 = 1.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            //Sound
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //TTS
            String pausa = getResources().getString(R.string.pausa);
            String nextEjercicioVoz = ejercicioNext;
            ttsManager.initQueue(pausa + nextEjercicioVoz);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //////////////////// AdMob
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads the banner. It then
        // attaches a listener whose callbacks do nothing.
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
        if (mBottomBanner != null){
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
        // Stops the countdown so no tick writes to the views or navigates after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the close-confirmation dialog from its constructor. Callers create it with
     * new and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses it like cerrar and continuar do,
            // and the workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set first so the paused timer cannot navigate while the task
                    // is being torn down.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity ends this activity and those below it in the task that share
                    // its affinity. Only then is Clase5Nivel3Entreno2 opened fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class);
                    startActivity(intent);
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

}
