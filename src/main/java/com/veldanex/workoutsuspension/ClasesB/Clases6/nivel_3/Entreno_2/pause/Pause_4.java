/*
 * Runs a 45-second rest screen that shows an exercise title and looping GIF and counts down on a
 * label and a progress bar turned 180 degrees. When time runs out it plays a whistle and speaks
 * the exercise name, each if enabled in default preferences, then opens MainActivity4 and calls
 * finishAffinity. The buttons and both timers' callbacks share the fields isPaused, isCanceled and
 * timeRemaining. A pause makes the running timer cancel itself on its next tick and keep its
 * remainder, and continue starts a fresh timer from that remainder. Back, skip and the exit dialog
 * set isCanceled so no later callback opens the next screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Takes no intent extras; the title, GIF, rest length and both target screens are fixed in this
 * class.
 */
public class Pause_4 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set once in onCreate. Both timers divide by it, so after a resume
     * the bar is still scaled to the full 45 seconds.
     */
    private int duration;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, pause and back-key actions. The live timer checks it
     * on each tick and cancels itself, and onFinish does nothing while it is set.
     */
    private boolean isPaused = false;
    /**
     * The current timer; continue swaps in a new one and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving (back, skip, exit in the dialog) so that a pending tick or onFinish
     * cannot open MainActivity4; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Remainder in ms from the last tick that passed the pause check, and the starting value of
     * the timer that continue creates. It is 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses and stops the GIF. The timer notices on its next tick, at most about 100
                // ms later, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(Pause_4.this);
            }
        });
        // Acceder a las variables definidas en strings.xml
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Name of the GIF in the app's assets, loaded below and forwarded to the detail screen.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the entire asset into a byte array for GifImageView. An IOException leaves the
            // view blank without stopping the rest of setup.
            InputStream inputStreamGifFile = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStreamGifFile);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejer1 = findViewById(R.id.ejer4);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer4 icon red; SRC_IN keeps the icon's outline and replaces its colours.
        ejer1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu2 = ejercicioName;
        final String des2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout elemento = findViewById(R.id.info);
        elemento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown. Coming back runs onStart, which restarts
                // only the GIF, so continue is needed to resume the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu2);
                intent.putExtra("desc", des2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Views ejer11 through ejer15 of the shared layout are hidden here.
        ImageView ejer3 = findViewById(R.id.ejer11);
        ejer3.setVisibility(View.GONE);

        ImageView ejer4 = findViewById(R.id.ejer12);
        ejer4.setVisibility(View.GONE);

        ImageView ejer5 = findViewById(R.id.ejer13);
        ejer5.setVisibility(View.GONE);

        ImageView ejer6 = findViewById(R.id.ejer14);
        ejer6.setVisibility(View.GONE);

        ImageView ejer7 = findViewById(R.id.ejer15);
        ejer7.setVisibility(View.GONE);

        // Assigned before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView sub = findViewById(R.id.textPausa);
        sub.setText(R.string.preparate);

        // "pito" controls the whistle and "voz" controls all spoken cues; a missing key counts as
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String temporizadorPausas = "45";
        // Parsed from a constant string, so this rest always lasts 45 seconds.
        duration = Integer.parseInt(temporizadorPausas);

        // Acceder a la vista ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Girar la barra de progreso
        progressBar.setRotation(180f); // Rotar 180 grados en el sentido de las agujas del reloj

        // Inicializar CountDownTimer con duración y intervalo
        textView = findViewById(R.id.timer);

        // Set up before the timer starts because onFinish and several buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int product widened to long: 45 * 1000 = 45000 ms.
        long millisInFuture = duration * 1000;
        // The bar updates every 100 ms, while the label only changes each second because of
        // integer division, e.g. 30999 ms shows 30.
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after pause or cancellation stops the timer instead of updating, so
                // timeRemaining keeps the last accepted value.
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el valor actual del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The progress from the line above is the remaining share in hundredths. With
                    // a divisor of 45 * 10 = 450, 45000 ms gives 100, 9000 ms gives 20 and 449 ms
                    // gives 0.
                    progressBar.setProgress(progress);
                    // Saved only on accepted ticks, so it is where continue resumes.
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is what actually stops the countdown after a pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the whistle, speech and navigation when the screen was paused or is being
                // left.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    // Speaks the name of the exercise that MainActivity4 is reached for.
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the lower activities in the task that share this
                // one's affinity, so back from MainActivity4 does not land on this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. If the dialog is dismissed, the screen stays
                // paused until continue.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing while the share chooser is open keeps the rest from running out behind
                // it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so a running timer is never doubled.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
                // The flags are cleared so the new timer's ticks pass their check. The old timer
                // is cancelled below.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Remainder copied before the new timer's ticks start overwriting the field.
                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet ticked since the pause, e.g.
                    // when pause and continue come within 100 ms.
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder with the same formulas: 9000 ms left shows 9 and
                // progress 9000 / 450 = 20.
                countDownTimer = new CountDownTimer(tiempoRestante, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con el valor actual del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: whistle, spoken name, MainActivity4.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only flags the pause and stops the GIF; the timer ends on its next tick. Each tap
        // repeats the spoken cue.
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView btnBack = findViewById(R.id.left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so a late tick or onFinish cannot open MainActivity4
                // over MainActivity3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                // Goes back to MainActivity3 after announcing ejercicio0Name, using finish rather
                // than finishAffinity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnSkip = findViewById(R.id.right);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip cuts the rest short and opens MainActivity4 directly; the flags stop the
                // timer from opening it again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the screen becomes visible again only the GIF restarts; the countdown's paused or
        // running state is unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while hidden; the countdown keeps going unless paused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the exit dialog and pauses instead of leaving; super.onBackPressed is
        // not called.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Added as a test device to every ad request made below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        // Builds the request with the test device and loads the banner; the listener's methods are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // The banner is resumed here, paused in onPause and destroyed in onDestroy, following
            // the activity.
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
        // Stops a live countdown so onFinish cannot start MainActivity4 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the exit confirmation. The object is discarded, and
     * its listeners use the activity's fields directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it and the screen stays paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrarInfo = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrarInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown remains paused.
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the countdown stops on its next tick and
                    // does not open MainActivity4 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starts Clase6Nivel3Entreno2 through the application context after finish.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; resuming still requires the screen's continue button.
                    dialog.dismiss();
                }
            });
            // Shown right away from the constructor.
            dialog.show();
        }
    }

}
