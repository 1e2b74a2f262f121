/*
 * Runs one timed exercise of a workout: it shows the exercise title, a looping GIF read from the
 * app assets, a 35-second countdown as seconds text and a progress bar, and a bottom ad banner. A
 * CountDownTimer ticks every 100 ms and stores the milliseconds left in timeRemaining. The info,
 * detail, pause, share and close actions set isPaused, which makes the next tick cancel the timer,
 * and the start button builds a new timer from timeRemaining. When an unpaused countdown ends, or
 * on the forward button, it moves to Pause_5, the back button moves to Pause_4, and both finish
 * this activity. Spoken prompts go through TTSManager only while the "voz" preference is on, which
 * defaults to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise whose title, GIF, video id and next-exercise name are fixed in
 * onCreate; the timer, its listeners and the exit dialog all share the pause and cancel flags
 * declared below.
 */
public class MainActivity4 extends AppCompatActivity
{

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Its animation is stopped by every action that pauses the countdown and restarted by the
     * start button, onStart and the initial asset load.
     */
    private GifImageView gifImageView;

    /**
     * Set once in onCreate; ejercicioNext is the name spoken when going on to the next step, and
     * ejercicioName is spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Created near the end of onCreate, before any button can be clicked, so the listeners that
     * call initQueue always find it set.
     */
    private TTSManager ttsManager = null;

    /**
     * Pausing and leaving stop a running countdown through these flags. Its next tick sees them and
     * cancels it, so a timer keeps running for up to one more 100 ms interval after a flag is set.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently running, or the one last cancelled; the start button cancels it
     * before replacing it, so two timers never tick at once.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the length the start button gives its new
     * timer. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Used both to build the first timer length and as the divisor that turns remaining
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration; // duration in seconds

    // Preferences;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here, like the other overlay actions, stops the countdown until the start button
        // is pressed again.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        ejercicioNext = getResources().getString(R.string.z45);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset can't be opened or read, the exception is swallowed and the screen
        // stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the detail listener below can pass the exercise data as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img2 = (ImageView) findViewById(R.id.ejer4);
        img2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with the title, description, GIF file name and video id
        // under the keys "titulo", "desc", "gif" and "video", pausing the countdown first.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferences;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationText = "35";
        // Countdown length in seconds; 35 gives a first timer of 35000 ms.
        duration = Integer.parseInt(durationText);

        // Banner
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton start
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        // Resume handler. It does nothing unless the countdown is paused, so repeated clicks can't
        // start extra timers. The new timer keeps the same tick logic as the first one in
        // onCreate, so a change to one should be matched in the other.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the exact millisecond count of the last unpaused tick, e.g. 12340
                // ms shows "12" and progress 35 on its first tick.
                long durationToUse = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled one can't continue; the old one is
                // cancelled above in case it has not yet seen the pause flag.
                countDownTimer = new CountDownTimer(durationToUse, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            long durationDummy = duration;
                            // Remaining milliseconds divided by duration*10 gives a percentage:
                            // with duration 35, 35000/350 = 100 at the start, 17500/350 = 50
                            // halfway, 0 at the end.
                            int progress = (int) (millisUntilFinished / (durationDummy * 10));
                            progressBar.setProgress(progress);

                            // Actualiza precisión en milisegundos cuando se pausa
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el contador si isPaused o isCanceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or cancelled must not advance the
                        // workout, since the user has paused or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)){
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // Boton pause
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Only sets isPaused, so the running timer stops on its next tick and timeRemaining keeps
        // the last value for the start button.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        // Botón atrás
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        // Goes back to the previous rest screen. Both flags are set first so the running timer
        // cancels itself and its onFinish can't also start Pause_5.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String atras = ejercicioName;
                    ttsManager.initQueue(pausa + atras);
                }
                // finish() removes this screen from the back stack; the zero transition animations
                // make the switch instant.
                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón adelante
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        // Skips to the next rest screen, the same target as a finished countdown, stopping the
        // timer through both flags.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String adelante = ejercicioNext;
                    ttsManager.initQueue(pausa + adelante);
                }
                Intent i = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Cerrar rutina
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; the dialog's continue and close buttons only dismiss
        // it, so the timer stays paused until the start button is used.
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Pauses the countdown and offers a plain-text link to the app's store page through the
        // system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Herramientas sharing Intent
                final String appPackageName = "com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side as the remaining
        // percentage falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int countdownInterval = 100; // Actualiza UI cada 100 milisegundos
        final long totalCountdownTime = duration * 1000; // Convierte duration a milisegundos

        // First countdown, started as soon as the screen is created. progressBar and textView are
        // assigned above so its ticks can update them.
        countDownTimer = new CountDownTimer(totalCountdownTime, countdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks while paused or cancelled don't touch the UI or timeRemaining; they cancel
                // this timer, so the last unpaused value is kept for resuming.
                if (!isPaused && !isCanceled) {
                    // Actualiza UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    long durationDummy = duration;
                    int progress = (int) (millisUntilFinished / (durationDummy * 10));
                    progressBar.setProgress(progress);

                    // Actualiza precisión en milisegundos cuando se pausa
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el contador si isPaused o isCanceled
                    cancel();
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
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it shows the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only from a timer's onFinish while neither flag is set. It optionally whistles
     * (preference "pito", default true) and speaks the next exercise, then replaces this screen
     * with Pause_5.
     */
    private void onCountdownFinish() {
        // Restablecer ProgressBar
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String adelante = ejercicioNext;
            ttsManager.initQueue(pausa + adelante);
        }
        Intent i = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener below leaves both
        // callbacks empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity lifecycle; the null checks cover a
        // missing banner view.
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
        // Cancelling here stops a running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog salir del entreno
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the dialog from inside the constructor, so callers only need to create
         * an instance.
         */
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed with back or an outside tap, which
            // has the same effect as continuing: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v){
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    // isCanceled keeps any running timer from finishing into Pause_5.
                    // finishAffinity closes this task's activities before the workout's start
                    // screen is opened again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent menuRoutine = new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class); //Indicamos para que clase seria el Intent
                    startActivity(menuRoutine);                    }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
