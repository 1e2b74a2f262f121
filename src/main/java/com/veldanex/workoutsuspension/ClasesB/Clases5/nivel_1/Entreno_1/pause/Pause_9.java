/*
 * Runs a 45-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF and speaking cues through text-to-speech. A CountDownTimer ticks every 100 ms to
 * update the seconds text and progress bar. If it ends without interruption, it whistles and/or
 * speaks the exercise name, depending on stored preferences, then opens MainActivity9. The button
 * handlers and timer callbacks share the isPaused and isCanceled flags: pausing stops the running
 * timer at its next tick, and Continuar replaces it with a new timer built from the saved
 * timeRemaining. Left and right jump to MainActivity8 or MainActivity9, while close and back offer
 * a dialog that leaves for Clase5Nivel1Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen whose state lives in the fields below and changes only through onCreate's listeners,
 * the timer callbacks and the lifecycle methods.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Interval in seconds, used both to build the total milliseconds and as the divisor that maps
     * remaining time to progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by the info, detail, share, close, back, pause, left and right actions; only the
     * Continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, or Salir in the exit dialog) so that pending timer
     * callbacks stop and skip their own navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick; Continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Name spoken when the left button goes back to the previous exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deshabilitamos la rotación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Info Button
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before opening the info dialog; the countdown
        // resumes only through Continuar.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(Pause_9.this);
            }
        });

        // Nombre Ejercicio_0
        ejercicio0Name = getResources().getString(R.string.trx_06);


        // Nombre Ejercicio
        ejercicioName = getResources().getString(R.string.trx_07);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // GIF
        ejercicioGif = "trx_07.gif";
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if the asset cannot be opened, the view stays
        // empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Icono banner Principal
        ImageView icono1 = findViewById(R.id.ejer9);
        icono1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's opaque pixels with the red colour resource.
        icono1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // IMAGEN CLASES B
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        // Uses the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioVideo = "s-ImSgX1Fl4";

        // Effectively final copies so the anonymous listener below can capture them.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses, then opens the detail screen with the title, description, GIF asset name and
        // video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Ads Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // textPausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // PROGRESS BAR and COUNTDOWN TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The interval is a fixed 45 seconds; the preferences are read only for the whistle and
        // voice switches.
        String oIntervalo = "45";
        duration = Integer.parseInt(oIntervalo);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side.
        progressBar.setRotation((float) 180);
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 45 × 1000 = 45000 ms, computed in int and then widened to long.
        long duracion = duration * 1000;

        // inicia el CountDownTimer
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Divisor is 45 × 10 = 450, so 45000 ms gives 100, 22500 ms gives 50 and
                    // values below 450 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick arriving while paused or canceled cancels this timer; timeRemaining
                    // keeps the last unpaused value for Continuar.
                    cancel();
                }
            }

            public void onFinish() {
                // Prevents a finish that arrives after pausing or leaving from whistling or
                // opening MainActivity9.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" default to true when never stored, so sound and voice are on by
                // default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent10 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent10);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, unlike the plain finish used by left and right.
                finishAffinity();
            }
        }.start();



        // Close Button
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; if the dialog is dismissed without leaving, the countdown stays
                // stopped until Continuar.
                new DialogCerrarRutina(Pause_9.this);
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
                // Pauses and sends a plain-text message through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String textoCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, textoCompartir);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        // Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 30200 ms left, the new timer runs 30200 ms and shows 30 at
                // its first tick.
                long duracion2 = timeRemaining;

                // The old timer is cancelled before replacement so two timers never drive the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // inicia el CountDownTimer2
                countDownTimer = new CountDownTimer(duracion2, 100) {
                    public void onTick(long millisUntilFinished2) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished2 / 1000)));
                            // Keeps the original duration in the divisor, so the bar continues
                            // from where it stopped instead of refilling.
                            int progress2 = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progress2);
                            timeRemaining = millisUntilFinished2;
                        } else {
                            cancel();
                        }
                    }

                    // Mirrors the first timer's finish: the same guards, cues and navigation to
                    // MainActivity9.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent10 = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent10);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause
        ImageView pausarButton = findViewById(R.id.pausa);
        // Sets the flag only; the running timer notices it on its next tick, within about 100 ms.
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTTS);
                }
            }
        });

        // Left
        ImageView leftButton = findViewById(R.id.left);
        // Both flags are set so the running timer cancels itself and cannot also navigate; this
        // path speaks the previous exercise's name and opens MainActivity8.
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent8 = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView rightButton = findViewById(R.id.right);
        // Skips the rest of the countdown, going to the same screen the timer would open, and
        // speaks the upcoming exercise's name.
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent10 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent10);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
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
        // Back never leaves directly; it shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    //ADS BANNER
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds the banner request with the test device id; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // Forwards lifecycle events to the banner only if it was found in the layout.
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
        // Cancels the countdown so its callbacks cannot fire after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //DIALOGO SALIR
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused,
            // just like the close icon.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the countdown canceled before finishing, so a pending tick stops and
                    // onFinish will not open MainActivity9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent salir = new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class);
                    startActivity(salir);
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's own
            // Continuar button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
