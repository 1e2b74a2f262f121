/*
 * Runs one timed exercise screen of a workout. onCreate loads the exercise name, description and
 * looping GIF, binds the controls, and starts a 35-second countdown. The timer callbacks and the
 * buttons share two flags, isPaused and isCanceled. A running timer cancels itself on the first
 * tick that sees either flag set, and timeRemaining keeps the last ticked value so play can
 * rebuild a timer from there. When the countdown ends, or the user steps forward or back, the
 * screen opens the matching Pause screen and finishes itself; a close dialog can instead clear the
 * task and return to the workout's main class.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Never returns a result; it hands control forward by starting a Pause activity and finishing,
 * with speech and whistle cues chosen by stored preferences.
 */
public class MainActivity12 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Variables animacion
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, and also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by any control that halts the exercise. The timer does not stop at once but on its next
     * tick, when onTick sees the flag and calls cancel.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when the screen is being left, so a late tick or onFinish cannot open a second
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, updated on each active tick; play builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the GIF and flags a pause. The dialog object is created
        // and not kept, and the countdown stays halted until play is pressed.
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 dialog = new DialogInfoClases6Nivel1Entreno22(MainActivity12.this);
            }
        });

        //Nombre ejercicio actual
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        ejercicioNext = getResources().getString(R.string.z95);

        //imagen ejemplo superior
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Nombre ejercicio
        TextView nombreejer = (TextView) findViewById(R.id.titulo);
        nombreejer.setText(ejercicioName);

        //ejemplo gif animacion
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is ignored, which leaves the GIF view empty while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //setear variables para pasar a detail activity
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //ejemplo icono inferior
        ImageView iconoejer;
        iconoejer = findViewById(R.id.ejer12);
        iconoejer.setImageResource(R.drawable.ic_tool_8);

        //Al pulsar la imagen inferior, ir al detail activity
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Passes the current exercise's title, description, GIF asset name and video id to the
        // detail screen under fixed keys. The countdown is paused first so time does not run while
        // the user is away.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds, so the first timer below runs duration * 1000 = 35000 ms with a tick every
        // 100 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Load Banner
        setUpBottomBanner();

        //CONTINUAR o PLAY
        ImageView startButton = findViewById(R.id.continuar);
        // Play only acts when paused, and a press while running returns early, so two timers never
        // run together. Any old timer is cancelled before a new one replaces it.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    timer.cancel();
                }
                // Rebuilt from timeRemaining rather than the full duration, so a pause at 20400 ms
                // resumes counting down from 20400 ms.
                timer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                        // Update the progress bar and timer text
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Remaining time as a share of the full duration. The divisor is 35 * 10 =
                        // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;}
                        else {
                            // Pause the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ended while the screen was paused or being left must not
                        // advance the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Voice cues are on unless the "voz" preference has been stored as false.
                // ttsManager is created later in onCreate, but before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String cuentaAtras = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuentaAtras);
                }
            }
        });


        //PAUSE BUTTON
        ImageView pauseButton = findViewById(R.id.pausa);
        // Pause only halts the GIF, speaks the pause cue and sets the flag. The timer then cancels
        // itself on its next tick, within about 100 ms.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String cuentaAtras = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuentaAtras);
                }
                isPaused = true;

            }
        });

        //Boton izquierdo Ejer anterior
        ImageView pre = findViewById(R.id.left);
        // Going back stops the countdown for good, speaks the pause text followed by the current
        // exercise, and opens Pause_12. finish removes this screen so back navigation does not
        // return to it.
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    ejercicio += ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent (MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Boton derecho Ejer siguiente
        ImageView next = findViewById(R.id.right);
        // Skipping ahead follows the same path as a finished countdown: it announces the next
        // exercise and opens Pause_13, but without the whistle.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    ejercicio += ejercicioNext;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent (MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar rutina
        ImageView buttonclose = (ImageView)findViewById(R.id.buttonClose);
        // The dialog shows itself from its constructor, and the GIF and countdown halt while it is
        // open. Dismissing it does not clear isPaused, so play is still needed to resume.
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir rutina
        ImageView buttonshare = (ImageView)findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensiontrainer");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The bar is turned 180 degrees so it drains from the opposite side. These views and the
        // speech manager must be bound before timer.start, since the first tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown over the full 35000 ms. Its tick logic mirrors the play button's timer,
        // with the same self-cancel on pause.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and timer text
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };


        timer.start();

    }


    /**
     * Shared end of the exercise: it empties the bar and plays the whistle unless "pito" is stored
     * as false. It then announces the next exercise if voice is on, opens Pause_13 with no
     * transition animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String ejercicio = getResources().getString(R.string.pausa);
            ejercicio += ejercicioNext;
            ttsManager.initQueue(ejercicio);
        }
        Intent intent = new Intent (MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that marks one device as a test device and loads it into the bottom
     * banner. The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
        final AdRequest rq = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(rq);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Wraps a confirm-exit dialog. Creating an instance builds, wires and shows it in one step, so
     * callers do not keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView no = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the countdown as cancelled before the task is cleared, so a pending
                    // tick or finish will not open a Pause screen.
                    isCanceled = true;
                    dialogo.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The workout's main screen therefore starts fresh instead
                    // of on top of the exercise stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });


            dialogo.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the same exit dialog as the close button and pauses
     * the exercise.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Keeps the banner's own pause and resume in step with the activity. The null check covers a
     * layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels whichever timer is current so no callback reaches the views after destroy, then
     * releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
