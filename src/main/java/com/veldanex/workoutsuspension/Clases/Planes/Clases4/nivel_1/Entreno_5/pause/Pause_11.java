/*
 * Runs a 60-second countdown screen with an animated GIF of one exercise read from assets, a
 * banner ad and a row of controls. onCreate wires everything: a CountDownTimer updates a text and
 * a progress bar every 100 ms. When it ends it may whistle and speak the exercise name, depending
 * on the "pito" and "voz" preferences, then opens MainActivity11. The isPaused and isCanceled
 * flags are shared by the buttons, both timers and the exit dialog. Setting either one makes the
 * running timer cancel itself on its next tick, and Continue builds a new timer from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Filled in once in onCreate. ejercicioName is the title and the text spoken on finish and on
     * the right arrow; ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * ejercicioGif is an asset file name read in onCreate; ejercicioVideo is only passed on,
     * unchanged, to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Used only as the argument to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // SharePreferences
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    // TTSManager initializing
    private TTSManager ttsManager = null;
    /**
     * Every control that covers or leaves the screen sets this. Both timers check it on each tick
     * and in onFinish, so a paused timer neither updates the views nor navigates.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog; like isPaused, it is cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue resumes from this recorded value, not
     * from the exact moment the pause was pressed.
     */
    private long timeRemaining = 0;

    private android.widget.ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; both timers also use it to scale the progress bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation locked to portrait, rotating the device does not recreate the
        // activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog counts as a pause: the GIF stops and the timer cancels
                // itself on its next tick. Only Continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try
        {
            // The whole GIF asset is read into memory and handed over as bytes. If the asset
            // cannot be opened, the view stays empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] imagenInBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imagenInBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // The listener below sends these fixed values as extras, so later changes to the fields do
        // not reach the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoExer = findViewById(R.id.info);
        infoExer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused before the detail screen opens, so it cannot finish and
                // navigate while that screen is on top. Extras use the keys titulo, desc, gif and
                // video.
                Intent detailsIntent = new Intent(Pause_11.this, DetailActivityClases.class);
                detailsIntent.putExtra("titulo", titu);
                detailsIntent.putExtra("desc", des);
                detailsIntent.putExtra("gif", gif);
                detailsIntent.putExtra("video", video);
                startActivity(detailsIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // SharePreference declaring and initializing
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so the countdown is always 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The progress value falls from 100 to 0, and the 180-degree rotation makes the bar empty
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS initializing
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and most buttons may queue speech.
        ttsManager.init(this);

        // Counts 60,000 ms and ticks every 100 ms. For example, at 37,450 ms left the text shows
        // 37 (integer division by 1000) and progress is 37450 / (60 * 10) = 62, the remaining
        // share as a percent.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // When paused or canceled, the tick cancels the timer instead of updating the
                // views. Because of this, pausing from a button only needs to set a flag.
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);

                    // remaining time as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else cancel();

            }

            public void onFinish() {
                // A finish that arrives while paused or canceled does nothing, so leaving by an
                // arrow or the exit dialog cannot also open MainActivity11.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, not just this screen.
                finishAffinity();
            }

        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. If the dialog is dismissed without exiting,
                // the timer stays paused until Continue.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses as well, so the countdown does not finish behind the share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before the replacement is built, so
                // countDownTimer always refers to the one live countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Progress still divides by the full duration, so the bar picks up where it
                    // stopped instead of refilling. For example, 42,350 ms left gives 42350 / 600
                    // = 70.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // remaining time as a percentage of the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else cancel();

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same early return as the first timer, so an arrow or the exit dialog
                        // used after resuming also stops this timer from navigating.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF, sets the flag and may speak; the timer cancels itself
                // at its next tick, at most 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer neither ticks nor navigates. Unlike the
                // timer's finishAffinity, finish closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej0 = ejercicio0Name;
                    ttsManager.initQueue(ej0);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to MainActivity11 at once, the same screen onFinish opens, and speaks the
                // same name. Only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Inicia la animacion del GifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here. isPaused is untouched, so after returning from the detail
        // screen the animation moves while the countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    // Para la animacion del GifImageView
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Cuadro de dialogo de salir de la actividad
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the exit dialog and pauses, just like
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it. The listener callbacks
     * are empty, so load and close events change nothing here.
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity's own lifecycle.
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
        // The countdown is cancelled here too, so a count still running is stopped when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so callers only create an
     * instance. It sets the outer activity's isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Creamos una instancia de Dialog
            final Dialog dialog = new Dialog(context);

            // Indicamos que no queremos el titulo por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Si queremos que el Dialog se cancele al pulsar fuera de él:
            dialog.setCancelable(true);

            // Obtenemos la referencia al Window del Dialog
            Window window = dialog.getWindow();

            // Así quitamos la barra de color negro sobre el Dialog
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Indicamos el layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The X, a tap outside and Continue only dismiss the dialog; none of them resumes the
            // timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so a pending onFinish returns early; then this
                    // activity finishes and Clase4Nivel1Entreno5 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent salir = new Intent(getApplicationContext(),Clase4Nivel1Entreno5.class);
                    startActivity(salir);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
