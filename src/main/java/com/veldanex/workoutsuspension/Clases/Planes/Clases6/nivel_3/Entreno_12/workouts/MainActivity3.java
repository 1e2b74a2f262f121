/*
 * Runs one timed exercise step: it loads the exercise's texts and GIF, counts down 45 seconds
 * while refreshing a seconds label and a progress bar every 100 ms, and when time runs out it
 * whistles, names the next exercise by voice and replaces itself with Pause_4. The click handlers
 * and the timer callbacks share isPaused and isCanceled. Pause-type handlers just set these flags,
 * and the next tick cancels the timer. timeRemaining stores the last ticked value so continue can
 * rebuild a timer from it. The left and right buttons jump to Pause_3 or Pause_4, and the close
 * button and back key open a dialog whose exit choice calls finishAffinity and reopens
 * Clase6Nivel3Entreno12. The "voz" and "pito" preferences, both defaulting to true, gate the voice
 * and whistle cues.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for one exercise: a countdown of duration seconds with GIF, progress bar and
 * optional voice cues, then moves on to Pause_4 (or back to Pause_3).
 */
public class MainActivity3 extends AppCompatActivity {

    //AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad banner, loaded in setUpBottomBanner and paused, resumed and destroyed with the
     * activity's lifecycle.
     */
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 45 in onCreate: a 45000 ms countdown and a progress
     * divisor of 450.
     */
    private int duration;
    /**
     * Assigned late in onCreate. Handlers that speak still work because clicks arrive only after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, skip, close, share and back actions and cleared only by
     * continue. Every tick checks it, and the timer cancels itself when it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the user skips or exits, so a timer callback still in flight cannot navigate a
     * second time. Continue resets it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last unpaused tick. Continue uses it as the length of its new
     * timer.
     */
    private long timeRemaining = 0;

    /**
     * Texts for the current exercise. ejercicioNext is the name spoken when the step ends or is
     * skipped forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoRutina = findViewById(R.id.buttonInfoClases);
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer keeps existing here: isPaused makes its next tick cancel it, and time
                // stays frozen until continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno12 mDialogInfo = new DialogInfoClases6Nivel3Entreno12(MainActivity3.this);
            }
        });


        // Fixed content for this step: name and description from resources, the GIF asset name,
        // the video id handed to the detail screen, and the following exercise's name for voice
        // cues.
        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = this.getResources().getString(R.string.z01);

        ImageView imageView=(ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The full GIF asset is read into bytes and given to the view. An IOException is
        // swallowed, so the step still runs without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies for capture by the anonymous handler below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView2 =(ImageView)findViewById(R.id.ejer3);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {public void onClick(View view)
        {
            // The step pauses before the detail screen opens, so the countdown cannot expire in
            // the background; back here, continue must be pressed.
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
            intent.putExtra("titulo",titu);
            intent.putExtra("desc",des);
            intent.putExtra("gif",g);
            intent.putExtra("video",v);
            startActivity(intent);

        }
        });

        // Default preferences, read later for the "voz" and "pito" switches.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");

        //AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner, looked up on the line before.
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing while running, which keeps repeated presses from creating extra
                // timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local snapshot of the saved time, taken before the new timer begins writing to
                // the field.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // The previous timer may not have cancelled itself yet if no tick ran since the
                // pause; cancelling it avoids two timers driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 = 450 turns 45000 ms into 100. Resuming with 12600 ms
                            // left shows 12 and sets progress to 12600 / 450 = 28.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        }
                        else{
                            // Self-cancelling on a pause or exit leaves timeRemaining at the last
                            // value recorded while running.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Stops a navigation when the pause or exit came after the last tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume by voice when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the GIF, speaks and flags the pause. The running timer notices within one
                // 100 ms tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flags go up first so the timer cannot reach onCountdownFinish and open Pause_4
                // while this handler returns to Pause_3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    // Going back names the current exercise again, not the next one.
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(mensaje + siguiente);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // No transition animation, and finish takes this step off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping ahead uses the same route as the end of the countdown, minus the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(mensaje + siguiente);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears as it is constructed. The step is paused for as long as it is
                // open and remains paused afterwards until continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses, then shares a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The voice helper receives this activity as its context before any cue is queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 45 * 1000 = 45000 ms as an int, widened to long, with a tick every 100 ms.
        long millis = duration * 1000;
        // First timer of the step. It obeys the same flag checks as the timer rebuilt by continue.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    /**
     * Runs after onCreate and on every return to the foreground, restarting the GIF each time.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Only the animation stops here. The countdown is unaffected by the screen being hidden.
     */
    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses, just like the close button, instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. Progress is forced to 0 since
     * the last tick may stop short of it.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(mensaje + siguiente);
        }
        // Same exit as the right button: Pause_4 with no animation, and this activity finished.
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Inner class so its buttons can set isCanceled and call activity methods. Everything is built
     * and shown in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or back dismisses it, leaving the step paused as the
            // close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevents a pending timer callback from opening a pause screen once the exit
                    // has begun.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities, after which the plan screen
                    // Clase6Nivel3Entreno12 is launched again.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The request registers DEVICE_ID as a test device. Both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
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

    //AdMob-Resume-Pause
    @Override
    public void onResume() {
        super.onResume();
        // Skips the call if the banner view was not found.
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
        // Cancelling stops tick or finish callbacks from reaching views or opening a pause screen
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
