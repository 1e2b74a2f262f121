/*
 * Drives a single 30-second exercise in a workout sequence. It shows the exercise name, a fixed
 * image and an animated GIF, and it speaks cues and updates a countdown bar every 100 ms. Buttons
 * pause, resume, step back or forward, share, or exit. They all coordinate with the active timer
 * only through the isPaused and isCanceled fields, which the timer checks on each tick. Resuming
 * replaces the timer with one built from timeRemaining. A finished countdown or the right arrow
 * starts the following pause screen and closes this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Read for "voz", which gates every spoken cue, and "pito", which gates the whistle. Both
     * default to true.
     */
    private SharedPreferences sharedPref;

    private TextView textView;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * True while the workout is halted. Info, details, pause, close, share, back and both arrows
     * set it, and only Seguir clears it. A live timer cancels itself on the first tick that sees
     * it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, through an arrow or the dialog's exit button. Only
     * Seguir resets it. While true, no timer can reach onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds recorded by the last unpaused tick, used as the length of the timer
     * Seguir creates. It is 0 before the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Seconds per exercise. duration * 1000 sets the timer length, and duration * 10 is the
     * divisor that maps remaining time onto 0 to 100.
     */
    private int duration;

    private GifImageView gifImageView;

    // Declaramos el elemento AdView
    private AdView mBottomBanner;
    /**
     * Added to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Strings and asset names for this exercise. ejercicioNext is announced when advancing,
     * whether by timeout or the right arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Btn Info
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the GIF and the countdown. The user resumes them with
        // Seguir.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(MainActivity6.this);
            }
        });

        // String Ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Name of the GIF inside the app's assets, loaded just below.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z78);

        // Imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        // Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The catch block is empty, so an unreadable asset only leaves the GIF blank.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Pasar valores a DetailsActivity
        String titu = ejercicioName;
        // These locals are sent as extras when the details area is tapped.
        String des= ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Icono
        ImageView ej6 = findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_tool_8);

        // Btn open details
        LinearLayout btnDetail = findViewById(R.id.info);
        // The workout is paused before the details screen opens over it.
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalles = new Intent(MainActivity6.this, DetailActivityClases.class);
                detalles.putExtra("titulo", titu);
                detalles.putExtra("desc", des);
                detalles.putExtra("gif", gif);
                detalles.putExtra("video", video);
                startActivity(detalles);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The constant string always parses to 30 seconds.
        duration = Integer.parseInt("30");

        // AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field is assigned on the line above, which this call depends on.
        setUpBottomBanner();

        // Seguir Button
        ImageView Seguir = findViewById(R.id.continuar);
        Seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard a tap during a running countdown would add a second timer.
                // With it, the tap does nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: resumed with 8,300 ms left, this timer runs 8,300 ms and behaves like
                // the first timer in every tick and at finish.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This is how a paused timer stops, so it may still run one more tick of up
                        // to 100 ms. An old timer still running is cancelled before the new one is
                        // created.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor 300 for 30 seconds: 30,000 ms maps to 100, 9,000 ms to 30,
                            // and anything under 300 ms to 0, since the division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // No advance happens if the user paused or left before the time ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned later in onCreate, but clicks are only handled after
                // onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        // PArar Button
        ImageView parar = findViewById(R.id.pausa);
        parar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing just flips the flag; the countdown halts on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        // Anterior Button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags go up before navigation, so the live timer stops touching views and
                // cannot start a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the name of this exercise rather than the next one.
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent detalles = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(detalles);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // The finished screen is no longer on the back stack, so back from the pause
                // screen skips it.
                MainActivity6.this.finish();
            }
        });

        // Siguiente Button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates like onCountdownFinish, minus the progress reset and the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent detalles = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(detalles);
                overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        // Close Form Button
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows first, then the GIF stops and the workout is marked paused.
                new MainActivity6.DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing halts the workout like the other actions that cover the screen. The
                // chooser asks which app should receive the text.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });


        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain toward the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before the first timer starts. All voice cues in the listeners and in
        // onCountdownFinish go through this object.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, 30,000 ms with 100 ms ticks. Seguir swaps it for a new timer after a
        // pause.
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
        // The GIF restarts whenever the activity is visible again, for instance after the details
        // screen. The countdown itself waits for Seguir.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Instead of the default back action, which would close the activity, this shows the close
        // dialog and pauses.
        new MainActivity6.DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Modal Cerrar Rutina
     */
    private class DialogCerrarRutina {
        /**
         * Everything happens in the constructor, which builds and shows the dialog. Only the exit
         * button leaves; the close icon and Continuar dismiss it and keep the workout paused.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button nClose = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            nClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raising isCanceled here keeps a still-running timer from opening a pause
                    // screen once the user has exited.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity ends this activity and the ones below it in the task with the
                    // same affinity, so the screen started next has no workout screens behind it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));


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

    /**
     * Reached only when a timer ends with neither flag set. It zeroes the bar, plays the whistle
     * and speaks the next exercise if enabled, then moves to the following pause screen and
     * finishes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa +ejercicio);
        }

        Intent detalles = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(detalles);
        overridePendingTransition(0, 0);
        MainActivity6.this.finish();
    }

    /**
     * Configurar los anuncios
     */
    private void setUpBottomBanner() {
        // Both listener callbacks are empty, so ad events never affect the countdown.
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
        // Guards keep resume, pause and destroy from running on a banner view that was not found.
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
        // Stops a live timer, so it cannot tick or start the next screen after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
