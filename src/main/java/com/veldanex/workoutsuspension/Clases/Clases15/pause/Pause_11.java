/*
 * Runs a 40-second countdown before the next exercise in a workout sequence, showing that
 * exercise's title and looping GIF above a bottom ad banner. onCreate wires the controls and
 * starts the timer. Its onTick updates the seconds text and progress bar and records
 * timeRemaining. Its onFinish plays an optional whistle and spoken name, then opens MainActivity11
 * and calls finishAffinity. Pause, info, share, close and back all set the shared isPaused flag,
 * and continuar builds a fresh timer from timeRemaining. left and right jump to MainActivity10 or
 * MainActivity11 at once, setting isCanceled so the old timer cannot finish into navigation.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It also scales the progress bar, since
     * progress = millis / (duration * 10) maps the full length to 100.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. The running timer checks it on every tick and
     * cancels itself, and only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, which all leave this screen. It stops both
     * onTick and onFinish, so a cancelled countdown never starts MainActivity11 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, and the value continuar starts
     * its new timer from. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data filled in onCreate. ejercicioName is spoken on finish and on right, while
     * ejercicio0Name is spoken when left returns to MainActivity10.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value 1 is the platform's portrait orientation constant, so this screen is locked to
        // portrait.
        setRequestedOrientation(1);
        setContentView(R.layout.activity_clase_ejercicio);

        ////////////////////////////////////////Ejer anterior///////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.z65);
        ///////////////////////////////////Ejer actual/////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ///////////////////////////////////////////////////////////////////////////////////////

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app assets into a byte array for GifImageView. If opening
            // or reading throws IOException, the view gets no bytes and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String t = ejercicioName;
        final String d = ejercicioDesc;
        final String gif = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before opening the detail screen, so time
                // doesn't run out while the user reads. The countdown only resumes through
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_11.this, DetailActivityClases.class);
                i.putExtra("titulo",         t);
                i.putExtra("desc",         d);
                i.putExtra("gif",      gif);
                i.putExtra("video",   v);
                startActivity(i);
            }
        });

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the same way as the info row before showing the class info dialog.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases15NoEquip(Pause_11.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txtPause = findViewById(R.id.textPausa);
        txtPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Iniciar el timer
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts because onFinish and several buttons queue
        // speech through it.
        ttsManager.init(this);
        // 40 × 1000 = 40000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Pausing only sets a flag and the timer cancels itself on its next tick, at
                    // most 100 ms later. The last value kept in timeRemaining is the point a resume
                    // continues from.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Actualizar el texto del contador
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Actualizar la barra de progreso
                        int progress = (int) ((millisUntilFinished / (duration * 10)));;
                        // With duration 40 the divisor is 400, so 40000 ms gives 100 and 23450 ms
                        // gives 58 by integer division. The bar counts down from 100 toward 0.
                        progressBar.setProgress(progress);

                        // Actualizar el tiempo restante para poder reanudarlo
                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    // Guard so a countdown that was paused or cancelled plays no sounds and
                    // doesn't move on to the next exercise.
                    if (isPaused || isCanceled) return;
                    // Reproducir sonido de fin de cuenta regresiva
                    if (sharedPref.getBoolean("pito", true)) {
                        // "pito" and "voz" are default-SharedPreferences switches read with true
                        // as their default. "pito" gates the whistle and "voz" gates spoken text.
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    // Reproducir sonido con el ejerciciosNombres
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = ejercicioName;
                        Pause_11.this.ttsManager.initQueue(ejercicio);
                    }

                    progressBar.setProgress(0);

                    // Avanzar a la siguiente actividad
                    Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, so earlier workout screens don't stay on the back stack.
                    finishAffinity();
                }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. If the dialog is only dismissed, the countdown
                // stays paused until continuar.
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
                // Pauses before launching the share chooser so the countdown doesn't finish behind
                // it.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed; tapping while it runs does nothing.
                if (!isPaused) return;
                // Reproducir sonido con el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    Pause_11.this.ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, since its first onTick
                // checks them.
                isPaused = false;
                isCanceled = false;
                long resumeTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly in case it hasn't yet reached the tick
                    // where it cancels itself, as when continuar follows pause within 100 ms. This
                    // keeps two timers from driving the views at once.
                    countDownTimer.cancel();
                }
                // Example: paused with 23450 ms recorded, the new timer runs for 23450 ms, first
                // shows 23 with progress 58, and then finishes exactly as the first timer does.
                countDownTimer = new CountDownTimer(resumeTime, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el texto del contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar la barra de progreso
                            int progress = (int) ((millisUntilFinished / (duration * 10)));;
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante para poder reanudarlo
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Reproducir sonido con el ejercicio siguiente
                        String ejercicio = ejercicioName;
                        if (sharedPref.getBoolean("voz", true)) {
                            Pause_11.this.ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        // Avanzar a la siguiente actividad
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Reproducir sonido con el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    Pause_11.this.ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el contador y cancelarlo
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish returns early, because this screen is leaving.
                isCanceled = true;

                // Reproducir sonido con el ejerciciosNombres
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    Pause_11.this.ttsManager.initQueue(ejercicio);
                }


                // Volver a la actividad anterior
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen is removed and
                // MainActivity10 is pushed on top of whatever remains in the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el contador y cancelarlo
                isPaused = true;
                isCanceled = true;

                // Reproducir sonido con el ejerciciosNombres
                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the pause and announces the current exercise, just as a
                    // finished countdown would.
                    String ejercicio = ejercicioName;
                    Pause_11.this.ttsManager.initQueue(ejercicio);
                }


                // Avanzar a la siguiente actividad
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Exit confirmation that is built and shown entirely in its constructor, so callers create it
     * with new and keep no reference. As an inner class it reaches the activity's isCanceled,
     * finish and startActivity. Close and continue only dismiss it, leaving isPaused as the caller
     * set it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // isCanceled stops the timer's next tick and its onFinish, so leaving for
                    // Clase15Activity isn't followed by a jump to MainActivity11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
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
        // The GIF restarts on every return to the foreground and stops in onStop. This does not
        // resume the countdown, which stays paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so back never leaves this screen directly. It shows the exit dialog
        // and pauses like the close button.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
        // Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // Forwards lifecycle to the banner so its ad activity follows the screen's visibility.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest timer is held here, because continuar already cancelled any earlier one
        // before replacing it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
