/*
 * Runs one 40-second exercise in portrait. It loads the exercise GIF from assets, shows its title
 * and counts down with a seconds readout and a progress bar, with optional speech and whistle
 * cues. The click handlers and the timers share isPaused, isCanceled and timeRemaining. Pausing or
 * leaving only sets the flags, the running timer cancels itself on its next tick, and Continue
 * starts a new timer from the saved remainder, which is then tracked in currentTimer. Reaching
 * zero moves on to Pause_4, and the left arrow goes back to Pause_3. A close dialog, also opened
 * by back, can quit to Clase4Nivel3Entreno6, and a bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity  {

    /**
     * ejercicioNext holds the next exercise's name; it is used only in the speech played when
     * moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * While either flag is true, a tick cancels its timer and onFinish neither speaks nor
     * navigates.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The milliseconds left at the last unpaused tick; Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the most recently started timer, so Continue and onDestroy can cancel it.
     */
    private CountDownTimer currentTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses the exercise and opens the plan info dialog; only Continue
        // restarts the countdown afterwards.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno6 cdd = new DialogInfoClases4Nivel3Entreno6(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        // Read from a string resource and spoken after the pause string by the right arrow and by
        // onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.z01);

        //IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset can't be read, the IOException is caught, the GIF view stays empty and
        // setup goes on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Info
        final String titu = ejercicioName;
        // Final copies, so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        // Tapping the info area pauses the exercise and opens DetailActivityClases with the title,
        // description, GIF name and video value as extras.
        final LinearLayout infor = findViewById(R.id.info);
        infor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }

        });

        // The default preferences hold the voz and pito switches, and both are read with a default
        // of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String secs = "40";
        // 40 seconds, which is 40000 ms for the first timer, and duration * 10 = 400 as the
        // progress divisor.
        duration = Integer.parseInt(secs);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused exercise resumes from the last saved timeRemaining, not from the full
                // duration.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, and any timer still running is
                // cancelled before the new one, so only one timer counts down.
                if (currentTimer != null) {
                    currentTimer.cancel();
                }
                // Counting from the saved remainder means a pause at 25000 ms restarts at 25000
                // ms, showing 25 and a bar value of 25000 / 400 = 62.
                CountDownTimer countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 24950 ms shows 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                currentTimer = countDownTimer;

                // Says the continue cue unless the voz preference is off.
                if (sharedPref.getBoolean("voz", true)) {

                    String speak = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only stops the animation and sets the flag; the timer notices the flag on
                // its next tick and cancels itself, keeping timeRemaining at its last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);

                }

                isPaused = true;

            }
        });

        ImageView ejercicioLeft = findViewById(R.id.left);
        ejercicioLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so a timer that reaches zero now can't also run
                // onCountdownFinish and open Pause_4 on top of Pause_3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String speak = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string followed directly by the current
                    // exercise name, with no separator added.
                    ttsManager.initQueue(speak + ejercicioName);

                }
                // Left goes to Pause_3 and announces the current exercise name. Right and the
                // timer's end go to Pause_4 and announce the next one.
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioRight = findViewById(R.id.right);
        ejercicioRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same flags as the left arrow, so the timer can't navigate a second
                // time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String speak = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(speak + ejercicioNext);

                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor. Because the exercise is paused
                // here, dismissing the dialog leaves it paused until Continue is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the exercise while the chooser covers the screen; it resumes only
                // through Continue.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it drains from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the timer starts. The listeners speak through it, and they only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000; // Convertir a milisegundos
        final long tick = 100;

        // The first timer covers the full 40000 ms in 100 ms ticks and is stored in currentTimer
        // right after it starts.
        CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, tick) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Same pause check and progress formula as the resume timer, so the two stay in
                // step.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of milliseconds per percent: 40000 ms gives 100
                    // and 10000 ms gives 25.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skipped once a pause or a navigation has set a flag, so the screen can't be left
                // twice.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
        currentTimer = countDownTimer;

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; onStop stops it when the screen is
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave the screen directly. It opens the close dialog and pauses, the same
        // as the close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the quit confirmation in its constructor; callers don't keep the instance.
     * Because the dialog is cancelable, back or a tap outside dismisses it, just as the close icon
     * and the continue button do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context con){
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView fabCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            fabCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving, so the old timer neither updates the views
                    // nor navigates to Pause_4 after the user quits. finishAffinity then closes
                    // this task's activities, and the plan screen starts in their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called when the countdown reaches zero. It goes to the same screen as the right-arrow
     * button, Pause_4, and announces the next exercise.
     */
    private void onCountdownFinish() {
        // Only the bar is reset. The screen finishes right after this, so the seconds text and
        // timeRemaining are not cleared.
        progressBar.setProgress(0);

        // The whistle plays unless the pito preference is turned off.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String speak = getResources().getString(R.string.pausa);

            // Spoken as the pause string followed directly by the next exercise name.
            ttsManager.initQueue(speak + ejercicioNext);
        }

        // finish removes this screen from the back stack, and there is no transition animation.
        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNERS PUBLICITARIOS
    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device for the banner request; both listener callbacks are
        // left empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        /* AD */
        mBottomBanner.loadAd(adRequest);

        /* LISTENER */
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
        // Resume and pause are forwarded to the banner so that it follows the activity's
        // visibility.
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
        // Stops the latest timer so that no tick touches the views after the activity is
        // destroyed.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
