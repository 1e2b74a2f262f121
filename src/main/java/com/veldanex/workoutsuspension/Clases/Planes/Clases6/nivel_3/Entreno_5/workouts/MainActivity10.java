/*
 * Runs one timed exercise of a suspension workout. onCreate loads the exercise name, description,
 * GIF and next-exercise name, wires the buttons, and starts a 45-second countdown that drives a
 * seconds label and a progress bar. Buttons never cancel a timer directly: they set the shared
 * isPaused/isCanceled flags, and the running timer cancels itself on its next 100 ms tick, leaving
 * timeRemaining at the last value it saw. Continue builds a new timer from timeRemaining. When the
 * countdown ends, or the user skips left or right, the activity optionally whistles and speaks
 * through TTSManager, opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Registered as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Read by both timers on every tick. Pause, info, detail, share, close and back set it to
     * true; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving (skip buttons or the exit dialog), so a live timer neither
     * updates the views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on each tick; the continue button restarts the countdown from it.
     * It stays 0 until the first tick.
     */
    private long timeRemaining = 0L;
    private SharedPreferences sharedPref;
    /**
     * The exercise fields are passed to DetailActivityClases and spoken by TTS; ejercicioNext is
     * announced before the following pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Created near the end of onCreate. The click handlers use it, which works because clicks
     * arrive only after onCreate returns.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and sets isPaused, so the countdown halts on its next tick
                // while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno5 mDialogInfoClases6Nivel3Entreno5 = new DialogInfoClases6Nivel3Entreno5(MainActivity10.this);
            }
        });

        ////////////////////// NOMBRE EJERCICIO //////////////////////
        ejercicioName = getResources().getString(R.string.z64);

        ////////////////////// DESCRIPCION EJERCICIO //////////////////////
        ejercicioDesc = getResources().getString(R.string.Desc_z64);

        ////////////////////// ICONO //////////////////////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        ////////////////////// NOMBRE //////////////////////
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ////////////////////// GIF /////////////////////////
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        ejercicioGif = "z64.gif";
        try {
            // Reads the whole GIF asset into memory for GifImageView. On IOException the catch is
            // empty, so the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ////////////////////// VIDEO //////////////////////
        ejercicioVideo = "kJTcAzsC1Go";

        ////////////////////// NEXT //////////////////////
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnMa = findViewById(R.id.info);
        btnMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before leaving for the detail screen. Coming back does not resume; the
                // user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                // Extras titulo, desc, gif and video carry this exercise's data to the detail
                // screen.
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);

            }
        });

        // obtener preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duración del ejercicio en segundos
        duration = Integer.parseInt("45");

        ////////////////////// ADS //////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ////////////////////// CONTINUAR //////////////////////
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while running never starts a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the field; the new timer counts down from where the previous one
                // stopped.
                long timeRemaining = MainActivity10.this.timeRemaining;
                // Cancels the old timer explicitly in case it has not yet seen the pause flag on a
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The 100 ms interval limits how long a paused timer keeps running to at most one
                // more tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the shared flags on every tick and cancels itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress as a percentage: ms / (duration * 10). With 45 s, 22500 /
                            // 450 = 50, and the full 45000 gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity10.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or cancelled timer that still reaches its end must not move on
                        // to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless the "voz" preference is stored as false.
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ////////////////////// PAUSA //////////////////////
        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Setting the flag is enough: the running timer sees it, cancels itself and keeps
                // timeRemaining for continue.
                isPaused = true;
            }
        });

        ////////////////////// LEFT //////////////////////
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and cannot call onCountdownFinish after
                // the activity has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String next_pause = getResources().getString(R.string.pausa);
                    String next_name = ejercicioName;
                    ttsManager.initQueue(next_pause + next_name);
                }
                // Left leads to Pause_10; right and the natural finish lead to Pause_11. The zero
                // transition plus finish() swaps screens without animation and removes this one
                // from the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                MainActivity10.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////////////////////// RIGHT //////////////////////
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String next_pause = getResources().getString(R.string.pausa);
                    String next_next = ejercicioNext;
                    ttsManager.initQueue(next_pause + next_next);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                MainActivity10.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////////////////////// CLOSE //////////////////////
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog class builds and shows itself in its constructor; the workout is
                // paused meanwhile.
                DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////// SHARE //////////////////////
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing the app's store link to the system share chooser.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // encontrar el objeto progressBar y el objeto TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the reverse direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Creación de la instancia TTS única
        ttsManager = new TTSManager();
        // Initialised with this activity before the first timer starts.
        ttsManager.init(this);

        // iniciar el temporizador y establecer el estado inicial
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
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
        // Restarts the GIF each time the activity becomes visible, whatever isPaused holds; onStop
        // stops it when hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so back never finishes the activity directly; it opens the exit
        // dialog and pauses instead.
        DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path for both timers: empties the bar, whistles if "pito" is on, announces the
     * next exercise if "voz" is on, then opens Pause_11 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String next_pause = getResources().getString(R.string.pausa);
            String next_next = ejercicioNext;
            ttsManager.initQueue(next_pause + next_next);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        MainActivity10.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Null checks keep the lifecycle calls from failing if the banner view was not found.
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
        // Cancelled so no tick touches the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    ////////////////////// DIALOGO CERRAR RUTINA //////////////////////
    private class DialogCerrarRutina {
        /**
         * Built, wired and shown entirely in the constructor, so creating the object is enough.
         * The cross and continue buttons only dismiss it, leaving the workout paused until
         * continue is pressed on the main screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer; finishAffinity closes this task's activities
                    // before the plan screen Clase6Nivel3Entreno5 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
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

}
