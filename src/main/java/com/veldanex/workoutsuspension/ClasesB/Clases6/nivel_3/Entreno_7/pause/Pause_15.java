/*
 * Runs a 35-second "get ready" countdown before the next exercise, shows that exercise's title and
 * GIF, and then opens MainActivity15 when the time runs out. The shared flags isPaused and
 * isCanceled drive the flow. Every pause-type action (info, details, share, close, back, pause)
 * sets isPaused; the running timer then cancels itself on its next tick, and the last count is
 * kept in timeRemaining. The Continuar button rebuilds the timer from timeRemaining. Arrow buttons
 * and the exit dialog set isCanceled so that a timer still pending cannot navigate a second time.
 * Optional whistle and spoken cues depend on the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A portrait-only activity whose onCreate wires every view, listener and the countdown; the
 * lifecycle methods below only start and stop the GIF and the banner.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a registered test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it is also the divisor base for the progress bar, including
     * after a resume.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    // Añade una variable de estado para indicar si el CountDownTimer está pausado
    private boolean isPaused = false;
    /**
     * Replaced with a fresh instance each time Continuar resumes the countdown.
     */
    private CountDownTimer countDownTimer;

    // Variable para indicar si el "Cerrar rutina" ha sido pulsado
    private boolean isCanceled = false;

    // Agrega una variable global para mantener el tiempo restante
    private long timeRemaining = 0;

    /**
     * Read later by the listeners. ejercicio0Name is spoken by the left arrow, and ejercicioName
     * is used for the title and is spoken by the right arrow and when the countdown finishes.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos la animación
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;
                // The countdown stays stopped after this dialog closes; the user has to press
                // Continuar to resume it.
                new DialogInfoClases6Nivel3Entreno7(Pause_15.this);
            }
        });

        //Ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_14);
        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);
        // This asset name is used both for the GIF on this screen and as the "gif" extra sent to
        // the detail screen.
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";
        // Indicators 11 to 15 are hidden to match the ten-exercise session.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is ignored and the GIF view stays empty
            // while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        //Desplegable
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // Only the tenth indicator gets the exercise icon and a red SRC_IN tint, which sets it
        // apart from the other indicators.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // These final local copies snapshot the four values that the anonymous click listener
        // sends as extras.
        final String titulo2 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos la animación
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;

                // The detail screen receives four extras with the keys titulo, desc, gif and
                // video.
                Intent myIntent = new Intent(Pause_15.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_15.this.startActivity(myIntent);
            }
        });

        //Inicializar bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner uses that field
        // directly.
        setUpBottomBanner();

        //Prepárate
        String descansa = getResources().getString(R.string.preparate);
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(descansa);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This parses to 35 seconds.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it is drawn mirrored while its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialized before the timer starts, so onFinish and the buttons can queue
        // text.
        ttsManager.init(this);

        // Inicializa el CountDownTimer con el tiempo total
        long totalTime = duration * 1000;
        // Ticks every 100 ms. The text shows whole seconds, so 34999 ms displays as "34".
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verifica si el CountDownTimer está pausado ( y si se canceló)
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView y el ProgressBar con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50, and values below 350 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante en la variable global
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detiene el CountDownTimer cuando está pausado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the timer reaches its end while paused or after leaving, nothing is played
                // and no navigation happens.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task, so
                // the rest screen is not left on the back stack.
                finishAffinity();
            }
        };

        // Inicia el CountDownTimer
        countDownTimer.start();

        ImageView buttonCloseRutina = findViewById(R.id.buttonClose);
        buttonCloseRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog opens while the countdown is being paused; it is only
                // stopped, not ended, unless the user chooses Salir.
                DialogCerrarRutina cdd1 = new DialogCerrarRutina(Pause_15.this);
                // Detenemos la animación
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos la animación
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which prevents a second timer from being started
                // alongside the running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Establece la variable isPaused en false
                isPaused = false;
                isCanceled = false;

                // Reanuda el CountDownTimer
                long totalTime = timeRemaining;
                // Any previous timer is cancelled before the field is replaced, so an old instance
                // cannot keep ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time. The progress divisor still uses the full
                // duration, so the bar continues where it stopped: 20400 ms left gives 20400 / 350
                // = 58. timeRemaining stays 0 until the first tick runs unpaused.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verifica si el CountDownTimer está pausado ( y si se canceló)
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView y el ProgressBar con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante en la variable global
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detiene el CountDownTimer cuando está pausado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Botón para pausar el CountDownTimer
        ImageView buttonPausa = findViewById(R.id.pausa);
        // The timer is not cancelled here. It stops on its next tick, within about 100 ms, when
        // onTick sees isPaused and calls cancel().
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos la animación
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-scheduled timer neither redraws
                // the views nor fires a second navigation from onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Skips the rest of the countdown and goes to the same MainActivity15 that
                // onFinish opens.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * A non-static inner class, so its buttons can set the activity's isCanceled and call its
     * finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar only dismiss the dialog. isPaused stays true, so the
            // countdown stays stopped until the activity's own Continuar button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so any pending onFinish returns early; then this
                    // screen closes and Clase6Nivel3Entreno7 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, for example after
        // returning from the detail screen or from sharing, even though the countdown may still be
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the exit confirmation and pauses the
        // countdown, as the close button does.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        // Detenemos la animación
        gifImageView.stopAnimation();
        // Establece la variable isPaused en true
        isPaused = true;
    }

    //AdMob
    private void setUpBottomBanner() {

        // Builds a banner request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad does not change the countdown.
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
        if (mBottomBanner != null) {
            // The banner is resumed and paused in step with the activity lifecycle; the null check
            // covers any call made before the field is set.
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
        // The timer is cancelled on destroy so its ticks do not keep updating the views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
