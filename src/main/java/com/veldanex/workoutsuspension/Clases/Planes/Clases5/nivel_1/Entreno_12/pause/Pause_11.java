/*
 * Runs a 40-second countdown before a suspension exercise, then moves on to the next exercise
 * screen. onCreate loads the exercise title, description and animated GIF, wires the buttons, and
 * starts a CountDownTimer that updates a seconds label and a progress bar every 100 ms. Pausing
 * works through the shared isPaused and isCanceled flags: each tick checks them and cancels its
 * own timer, and play builds a new timer from the saved timeRemaining. When a countdown ends
 * unpaused, it optionally whistles and speaks the exercise name, then opens MainActivity11. The
 * arrow buttons jump straight to MainActivity10 or MainActivity11.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields so the anonymous listeners, both timers and the exit dialog can
 * share it.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Filled in onCreate. ejercicio0Name is spoken when the left arrow opens MainActivity10, and
     * ejercicioName is spoken whenever MainActivity11 is opened.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,  ejercicio0Name;
    /**
     * Countdown length in seconds. It is also the progress scale, so it keeps its original value
     * even when a timer restarts from a shorter remainder.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown. A tick that sees it cancels the timer,
     * and onFinish returns without acting.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, by the arrows or the exit dialog, so a tick or finish
     * still delivered does not navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; play starts the replacement timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the animation and marks the countdown paused, so the running timer cancels
                // itself on its next tick; only play resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(Pause_11.this);
            }
        });

        // z64 supplies the name spoken by the left arrow; z33 supplies this screen's title,
        // description and GIF.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView plays from a byte array, so the whole asset is read into memory first.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
            } catch (IOException e) {

            }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName,
                des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, which receives the title, description,
                // GIF file name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Obtener el objeto AdView de la interfaz de usuario
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned before this call, because setUpBottomBanner loads into
        // it.
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the whistle (pito) and voice (voz) switches; both are read with a default of true,
        // so they are on until set false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so duration * 1000 gives 40000 ms for the first timer.
        String time = "40";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Texto a voz - pausa
        ttsManager = new TTSManager();
        // Initialised before the timer starts so that onFinish and the buttons can queue speech.
        ttsManager.init(this);

        timer = new CountDownTimer((long)duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // When paused or leaving, the timer cancels itself instead of updating, which
                // leaves timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;

                    // Shows whole seconds, truncated: 39950 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percent left. With duration 40 the divisor is 400, so 40000 ms gives 100 and
                    // 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                } else {

                    cancel();

                }
            }

            public void onFinish() {
                // A finish delivered after a pause or exit must not advance the workout.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = ejercicioName;
                    // Announces the exercise that MainActivity11 is about to show.
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next screen does not lead here.
                finishAffinity();


            }
        };
        timer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Choosing continue there only dismisses the
                // dialog, so play is still needed to restart the count.
                new DialogCerrarRutina(Pause_11.this);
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
                // Shares a store link as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Play button
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps never start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before the field is replaced, in case no tick has
                // cancelled it yet.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from timeRemaining, for example 23400 ms if paused at 23.4 s; its tick
                // and finish logic repeat the first timer's.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divided by the full duration, so resuming at 23400 ms draws 58
                            // percent instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                        } else {

                            cancel();

                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a paused or cancelled run never
                        // navigates.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer stops itself on its next tick,
                // within about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);

                }
            }
        });

        // Ejercicio Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so any tick or finish still delivered cancels
                // instead of navigating.
                isPaused = true;
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        // Speaks ejercicio0Name before MainActivity10 opens.
                        String toSpeak = ejercicio0Name;
                        ttsManager.initQueue(toSpeak);

                    }

                    Intent intent = new Intent(Pause_11.this, MainActivity10.class);

                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // A plain finish, unlike the finishAffinity used on timeout, so the activities
                    // below this one stay in the stack.
                    finish();
            }
        });

        // Ejercicio Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);

                }

                    // Skips the rest of the countdown and opens the same screen that a finished
                    // countdown would.
                    Intent intent = new Intent(Pause_11.this, MainActivity11.class);

                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; the countdown itself stays paused
        // until play.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation, built and shown on construction; it writes the outer activity's
     * isCanceled and can finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled before finishing, so a pending tick or finish
                    // cannot open MainActivity11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // Opens Clase5Nivel1Entreno12 after this screen has been finished.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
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

    // Anuncio
    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle changes to the banner so it resumes and pauses together with the
        // screen.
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
        // Cancels the countdown so it cannot run onFinish and open MainActivity11 after this
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
