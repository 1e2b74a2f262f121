/*
 * Runs the rest countdown before the next exercise of this routine, presenting that exercise's
 * name, looping GIF, step icons and a bottom ad while a 35-second timer drains a progress bar and
 * a seconds label. onCreate sets up every view, handler and the first timer. The timer callbacks
 * and the click handlers never call each other; they only share isPaused, isCanceled and
 * timeRemaining. A pause sets a flag, the timer cancels itself on its next tick, and continuar
 * later starts a replacement timer from the saved time, while lifecycle overrides handle the GIF
 * animation and the ad view.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It counts down from duration seconds, then opens
 * MainActivity5. Left goes to MainActivity4 and right skips straight to MainActivity5. Pausing
 * stops the countdown and the "continuar" button starts a fresh one from the time left.
 */
public class Pause_5 extends AppCompatActivity {


    private GifImageView gifImageView;
    /**
     * Set in onCreate; ejercicioName names the coming exercise and is spoken on finish or right,
     * while ejercicio0Name is spoken when left returns to MainActivity4.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    /**
     * Only ejer11 to ejer15 are assigned in this class, and they are only hidden.
     */
    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer8, ejer9, ejer15;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Built in onCreate; voice cues go through initQueue only when "voz" is on, which is the
     * default.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; the progress divisor uses it too, so a resumed timer keeps the
     * original scale.
     */
    private int duration;
    /**
     * Every handler that covers or leaves the screen sets this; the next tick then cancels the
     * timer, and onFinish returns early.
     */
    private boolean isPaused = false;
    /**
     * Always the current timer, so continuar and onDestroy cancel the replacement rather than the
     * first one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and Salir so that a timer that still fires cannot push MainActivity5 over
     * the new screen; continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds recorded on the last running tick; it is 0 until the first tick
     * and seeds the timer that continuar builds.
     */
    private long timeRemaining = 0;

    // ID de prueba.
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // forzar orientacion vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and, through isPaused, the countdown; only
                // continuar starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(Pause_5.this);

            }
        });
        
        // -----------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39); // nombre de ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z39); // descripción de ejercicio
        ejercicioGif = "z39.gif"; // nombre del gif
        ejercicioVideo = "GzjEFH4ioqY"; // id del video de youtube

        // ejer11 to ejer15 become GONE, so they are neither drawn nor take layout space.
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

        // The asset GIF is loaded as bytes into GifImageView; an IOException is ignored, leaving
        // the view blank and unanimated.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // ejer5 shows the exercise icon tinted colorRojo; SRC_IN keeps the icon's outline but uses
        // only the tint colour.
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final locals captured by the listener below, holding the values as they stand here.
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifImage = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses first, then opens DetailActivityClases with the extras "titulo", "desc", "gif"
        // and "video", so the countdown cannot end and change screens while the details are up.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifImage);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        // -----------------------------------------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view has to be assigned before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);
        // Yields 35, so the first timer is 35 * 1000 = 35000 ms long.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees; each tick sets it to the percent of the full rest time
        // still left.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Inicializar ttsManager
        ttsManager = new TTSManager();
        // The TTS manager is initialised with this activity before any cue is queued.
        ttsManager.init(Pause_5.this);

        // Ticks every 100 ms, but the label shows whole seconds, so it changes about once a
        // second.
        long countDownInterval = 1 * 100;
        countDownTimer = new CountDownTimer(duration * 1000, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Checked on each tick: once paused or canceled, the timer cancels itself here, so
                // the label and bar freeze at their last values within one tick.
                if (!isPaused && !isCanceled) {
                    // Truncating division: 34950 ms shows 34, and anything under 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the full duration left: 35000 / 350 = 100, 10500 / 350 = 30 and
                    // 200 / 350 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so after a pause it keeps the last displayed
                    // tick's value.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a timer that reaches its end after a pause or navigation from still
                // switching to MainActivity5.
                if (isPaused || isCanceled) return;
                // Whistle and spoken name are each controlled by their preference, "pito" and
                // "voz", both defaulting to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity plus those beneath it in the task with the
                // same affinity, whereas left and right finish only this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog returns immediately, so the pause below applies at once; Cerrar and
                // Continuar just dismiss it and leave the countdown stopped.
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before showing the system chooser with the plain-text share message,
                // since the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early unless paused, so tapping while the countdown runs never creates a
                // second concurrent timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it immediately.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long countDownInterval = 1 * 100;
                // Covers a timer that has not ticked since the pause and so has not cancelled
                // itself yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time: paused at 12300 ms, the new timer's first tick
                // shows 12 and progress 12300 / 350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar resumes at its
                            // paused level instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Identical to the first timer's end: the cues, then MainActivity5 and
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag and stops the GIF; the timer cancels itself on its next tick,
                // and timeRemaining keeps the time for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before the screen changes so the running timer cancels itself
                // rather than later opening MainActivity5 over the new screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes only this activity, so earlier screens in the task remain, unlike at
                // the end of the countdown.
                finish();

            }
        });
        // Jumps straight to MainActivity5, setting both flags so the running timer cannot also
        // open it when it ends.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_5.this,  MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if isPaused is set; the
        // countdown is not touched here.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the GIF while the screen is not visible; the timer is governed by the flags, not
        // by this method.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, just as the close button does, instead of leaving
        // immediately.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the exit dialog; nothing keeps a reference to the
     * object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so only the layout's own background is
            // visible.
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
                    // Canceling first means the still-running timer cannot call onFinish and open
                    // MainActivity5 on top of the routine screen opened next.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Goes back to the routine screen Clase5Nivel2Entreno7, launched from the
                    // application context.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class));

                }
            });

            // Dismissing leaves isPaused true, so the countdown waits for the on-screen continuar
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Cargar anuncios.
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on
        // this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_5.DEVICE_ID) // Id de prueba.
                .build();
        // One ad load at creation; the overridden listener callbacks are empty.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner follows the activity's pause and resume, guarded against a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it cannot run onFinish and launch MainActivity5 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
