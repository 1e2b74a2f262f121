/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an animated
 * GIF read from assets, counts down 35 seconds with a progress bar and a seconds label, then moves
 * to a pause screen. The countdown shares the isPaused, isCanceled and timeRemaining fields with
 * the button handlers. Pausing makes the running timer cancel itself on its next tick, and
 * continuing starts a fresh timer from timeRemaining. The arrows, the finished countdown and the
 * exit dialog set the flags before leaving, so a stale timer cannot navigate again. Spoken cues
 * and a whistle depend on the "voz" and "pito" preferences, and a bottom banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all countdown state in fields so the anonymous listeners and timers created in onCreate
 * can read and change it.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, before the first timer starts; the click
     * handlers and onCountdownFinish use it to queue spoken text.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds; the timer works in milliseconds (duration * 1000), and the
     * progress bar divides by duration * 10 to map that range onto 0..100.
     */
    private int duration;

    /**
     * Set by the pause, info, detail, share, close and back actions; a running timer that sees it
     * on a tick cancels itself, and onFinish will not navigate. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by an arrow or by exiting from the dialog; cleared again by continue.
     */
    private boolean isCanceled = false;
    /**
     * Exercise data filled in onCreate: display name, description, asset GIF file name, video id,
     * and the next exercise's name, which the right arrow and the finished countdown announce.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses the countdown; the user resumes with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno19(MainActivity5.this);
            }
        });

            ejercicioName = getResources().getString(R.string.z43);
            ejercicioDesc = getResources().getString(R.string.Desc_z43);
            ejercicioGif = "z43.gif";
            ejercicioVideo = "4h8Kr1iYGqs";
            ejercicioNext = getResources().getString(R.string.z49);

            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_06);

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Effectively final local copies, captured by the info listener below and passed as extras
        // to the detail screen.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

            ImageView ejer = findViewById(R.id.ejer5);
            ejer.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Pausing before opening the detail screen keeps the countdown from running
                    // out while the user reads.
                    gifImageView.stopAnimation();
                    isPaused = true;


                    Intent Act_activity_ejercicio = new Intent(MainActivity5.this, DetailActivityClases.class);
                    Act_activity_ejercicio.putExtra("titulo", title);
                    Act_activity_ejercicio.putExtra("desc", desc);
                    Act_activity_ejercicio.putExtra("gif", gif);
                    Act_activity_ejercicio.putExtra("video", video);
                    startActivity(Act_activity_ejercicio);
                }
            });


        // Default shared preferences hold the "voz" and "pito" switches; both are read with true
        // as the default when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "35";
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt(duracion);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer has already cancelled itself on a paused tick; the new one starts
                // from the last recorded value, e.g. pausing with 20400 ms left resumes from 20400
                // ms.
                final long timeToCountDown = timeRemaining;

                // Cancelling first ensures only one timer updates the views at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Convertir milisegundos a segundos y actualizar el texto del TextView
                            String timeLeft = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timeLeft);

                            // Actualizar la barra de progreso (de 0 a 100)
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Multiplicado por 10 para ajustar a la duración (en milisegundos)
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 gives
                            // 50, and 349 gives 0.
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself on the next tick (within 100 ms) once paused
                            // or canceled. Cancelling here also keeps onFinish from firing and
                            // navigating away.
                            cancel(); // Cancelar el CountDownTimer si está en pausa o cancelado
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llamar a onCountdownFinish() cuando el contador llega a cero
                    }
                }.start();

                // Announces the resume only when voice cues are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }

                // Only the flag is set here; the timer sees it on its next tick and cancels
                // itself, so timeRemaining keeps the last unpaused value.
                isPaused = true; // Pausar el temporizador
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so the still running timer cancels on its next
                // tick and its onFinish cannot also open Pause_6.
                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Cancelar el timer

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name;
                    // no separator is added here.
                    ttsManager.initQueue(pau + nombreEjer);
                }

                // The left arrow goes to Pause_5 and announces the current exercise. The right
                // arrow and a finished countdown go to Pause_6 and announce the next one.
                Intent go_pause = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(go_pause);
                // Passing zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // finish removes this screen, so going back from the pause screen does not return
                // to it.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Cancelar el timer

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    ttsManager.initQueue(pau + nombreEjer);
                }

                Intent go_pause = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(go_pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView fabClose = findViewById(R.id.buttonClose);
        fabClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the countdown paused; the dialog's exit and continue
                // buttons decide what happens next.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();

                isPaused = true; // Pausar el temporizador
            }
        });

        final ImageView fabShare = findViewById(R.id.buttonShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Sharing pauses first, since the chooser and the target app cover this screen
                // while the timer would otherwise keep running.
                isPaused = true; // Pausar el temporizador

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it from the opposite end, so the fill shrinks toward
        // that end as the value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Iniciar el temporizador
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is an int, so 35 * 1000 is computed as an int and then widened to long.
        long timeToCountDown = duration * 1000; // Convertir a milisegundos

        // First countdown, ticking every 100 ms; its body matches the one the continue button
        // builds.
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Convertir milisegundos a segundos y actualizar el texto del TextView
                    String timeLeft = String.valueOf(millisUntilFinished / 1000);
                    // Integer division truncates, so 1999 ms shows as 1.
                    textView.setText(timeLeft);

                    // Actualizar la barra de progreso (de 0 a 100)
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Multiplicado por 10 para ajustar a la duración (en milisegundos)
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el CountDownTimer si está en pausa o cancelado
                }

            }

            public void onFinish() {
                // A timer that reaches zero after a pause or cancel must not navigate.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llamar a onCountdownFinish() cuando el contador llega a cero
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs again after onStop halted the animation, so the GIF restarts whenever the screen
        // becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Pausar la animación del GifImageView
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back shows the exit dialog and pauses instead of
        // closing the screen.
        new DialogCerrarRutina(this);// Open Cerrar Rutina

        gifImageView.stopAnimation();

        isPaused = true; // Pausar el temporizador
    }

    private void onCountdownFinish() {
        // The last tick before zero can leave the bar above 0, e.g. a tick at 400 ms gives 400 /
        // 350 = 1, so it is cleared here.
        progressBar.setProgress(0); // Establecer la barra de progreso en cero

        // Comprobar si se debe reproducir el silbato
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Comprobar si se debe realizar la acción de voz
        if (sharedPref.getBoolean("voz", true)) {

            String pau = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            ttsManager.initQueue(pau + nombreEjer);
        }

        // Same destination as the right arrow, after announcing the next exercise.
        Intent go_pause = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(go_pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, loads it into the bottom banner,
     * and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView.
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
        if (mBottomBanner != null) {
            // The null checks let these lifecycle callbacks run even if the banner was not found
            // in the layout.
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
        // Cancelling here stops later ticks and onFinish from touching views or starting Pause_6
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; callers create it and
     * discard the reference. As an inner class it can set the activity's isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, leaving the countdown paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the running timer at its next tick, so it cannot open Pause_6 after
                    // the user has chosen to exit.
                    isCanceled = true; // Cancelar el timer

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity in the task; the class screen is then started fresh.
                    finishAffinity(); // Close all activities

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(intent);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only hides the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
