/*
 * Runs a ten-second "get ready" pause before the next exercise of a suspension workout plan,
 * showing that exercise's name and animated GIF and counting down on a text label and a progress
 * bar. A single timer drives the screen; the shared flags isPaused and isCanceled are set by the
 * buttons and checked in every timer callback, so pausing or leaving stops the countdown at its
 * next tick. Resuming builds a new timer from the last remaining time recorded in timeRemaining.
 * When the countdown ends, a whistle and a spoken exercise name (each optional through default
 * shared preferences) play, and MainActivity7 opens. The arrow buttons jump to MainActivity6 or
 * MainActivity7 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state is kept in fields because the anonymous click listeners and timer callbacks all
 * read and write it after onCreate returns.
 */
public class Pause_7 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * True while the user has paused, opened a dialog, info or share, or pressed an arrow; a
     * running timer cancels itself on its next tick while this is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that is still alive can neither update the
     * views nor open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Pause length in seconds; it also scales the progress value so the bar reads 100 at the start
     * and 0 at the end.
     */
    private int duration;
    String ejercicioGif, ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(Pause_7.this);
            }
        });

        // The previous exercise's name is only used by the left arrow, which speaks it before
        // going back.
        ejercicio0Name = getResources().getString(R.string.z73);                                 //Nombre del ejercicio anterior
        ejercicioName = getResources().getString(R.string.z102);                                 //Nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z102);                           //Descripcion del Ejercicio
        ejercicioGif = "z102.gif";                                                          //Nombre del Gif del Ejercicio
        ejercicioVideo = "qWGC6RQJqGk";                                   //Video en youtube

        TextView titulo = findViewById(R.id.titulo);                                        //Titulo ejercicio
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view is left
        // without an image or a started animation.
        byte[] bytes = new byte[0];                                                             //GIF Ejercicio
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the seventh exercise icon red, marking this pause's place in the workout sequence.
        ImageView buttonEjer = findViewById(R.id.ejer7);                                        //Ejercicio
        buttonEjer.setImageResource(R.drawable.ic_ejercicios);
        buttonEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);                                        //Plan
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);                                        //Descripción ejercicio
        // Local copies fixed at this point are captured by the listener below and sent as extras
        // to the detail screen.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // The banner is looked up before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);                                     //Texto Pausa
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 10 seconds gives a timer length of 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10"); //in seconds

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDuration = duration * 1000;
        // Ticks every 100 ms, so a pause is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 7500 ms shows "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, so 10000 ms gives 100, 7500 ms gives 75 and
                    // 0 ms gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; the first tick after a pause or
                    // cancel does it here, and timeRemaining keeps its last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that lands after a pause or exit, which would otherwise
                // still open the next exercise.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" default to true, so the whistle and voice play unless turned
                // off in the preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                String ejercicioNom = ejercicioName;                                         //Nombre del ejercicio sonora
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioNom);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back does not return to this pause from the next
                // exercise.
                finishAffinity();
            }
        }.start();

        // Closing, like the back button, shows the exit dialog and pauses the countdown; the
        // dialog itself never unpauses it.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown and sends a plain-text store link through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The continue button is the only place that clears isPaused, so every path that pauses
        // needs this button to resume.
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored when not paused, which stops a second timer from being started over the
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String nweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nweiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case its self-cancelling tick has not run yet, so two
                // timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, not from the full duration;
                // resuming at 4300 ms shows "4" and a progress of 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer: a guard, the whistle and voice, then
                    // the switch to MainActivity7.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        String ejercicioNom = ejercicioName;                                        //Nombre del ejercicio sonora
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioNom);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing stops the GIF, sets the flag the timer checks and, if voice is enabled,
        // announces the pause.
        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nweiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nweiter);
                }
            }
        });

        // Goes back to the previous exercise at once. Only finish() is used here, unlike the
        // timer's finishAffinity.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps the still-running timer from firing its own
                // finish and opening MainActivity7 after this navigation.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens the same exercise the timer would open,
        // speaking its name first.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF is started and stopped with visibility; onStart also runs the first time, after
     * onCreate has already started it.
     */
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
     * Replaces the default back action: super is not called, so back shows the exit dialog and
     * pauses instead of closing the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; creating an instance is all that
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it just like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as cancelled before leaving, so a timer that has not yet
                    // ticked cannot open the next exercise, then returns to the
                    // Clase5Nivel2Entreno3 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Device identifier passed to addTestDevice in the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Requests one banner ad; the listener's callbacks are empty, so load and close events have no
     * effect.
     */
    private void setUpBottomBanner() {
        // Request a banner ad
        AdRequest adBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBuilder);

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
     * The banner's resume and pause follow the activity lifecycle; the null checks cover a banner
     * that was never found.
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
     * Cancels the countdown so its callbacks cannot update views or start activities after
     * destruction, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
