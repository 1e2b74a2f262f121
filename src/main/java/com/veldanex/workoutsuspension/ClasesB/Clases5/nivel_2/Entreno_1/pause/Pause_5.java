/*
 * Runs a 40-second rest countdown before the next exercise, showing a looping exercise GIF, a
 * seconds label and a progress bar that drains as time passes. All buttons share two flags,
 * isPaused and isCanceled, which the timer checks on every tick to stop itself, while
 * timeRemaining stores the last ticked value so the continue button can start a fresh timer from
 * that point. When a countdown finishes it optionally whistles and speaks the next exercise name,
 * then opens MainActivity5 and clears the task. The arrow buttons jump straight to the previous or
 * next workout screen, and the close dialog can leave the routine entirely.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicio0Name is spoken when going back with the left arrow, while ejercicioName is shown
     * as the title, spoken when moving forward and sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Setting this flag does not stop the timer directly; the timer's next onTick sees it and
     * cancels itself, and onFinish also checks it before navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this is set when the screen is being left, and continue clears it again.
     */
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;

    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Last millisUntilFinished seen by a tick. It stays 0 until the first tick, but continue only
     * acts after a pause, which in practice follows at least one tick.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every control that leaves or interrupts the countdown stops the GIF and raises
                // isPaused, so the timer halts on its next tick while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                new DialogInfoClases5Nivel2Entreno1(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        // The description is read from the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        // The GIF is loaded from assets as raw bytes; if the asset is missing, the IOException is
        // swallowed and the view simply shows no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer_num = findViewById(R.id.ejer5);
        ejer_num.setImageResource(R.drawable.ic_ejercicios);
        // Tints the fifth step indicator to mark this position in the sequence.
        ejer_num.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies are needed because the anonymous click listener below captures them.
        final String title1;
        final String desc;
        final String gif;
        final String video1;
        title1 = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                Intent myIntent = new Intent(Pause_5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title1);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video1);
                startActivity(myIntent);
            }
        });

        // Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds; it is also the divisor base for the progress
        // calculation in both timers.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // Total time is 40 × 1000 = 40000 ms, with 100 passed as the tick interval in
        // milliseconds.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Pausar el CountDownTimer
                    return;
                }

                // Integer division truncates, so 39999 ms displays as 39 and the final partial
                // second shows 0.
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Dividing by duration × 10 = 400 maps the remaining milliseconds onto 0 to 100:
                // 40000 ms gives 100, 20000 ms gives 50, and 399 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));

                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished; // Actualiza el tiempo restante en cada tick
            }

            public void onFinish() {
                // Guards against navigating if a pause or exit happened between the last tick and
                // the finish callback.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true when unset, so the whistle and
                // voice play unless the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                Pause_5.this.startActivity(myIntent);
                Pause_5.this.overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the activities below it in the task, so
                // back from MainActivity5 does not return to the pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation; the timer stays paused after the dialog is
                // dismissed until continue is pressed.
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView imageContinue = (ImageView) findViewById(R.id.continuar);
        imageContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless something has paused the countdown, so repeated taps while
                // running do not stack extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continuar desde donde estaba el CountDownTimer
                gifImageView.startAnimation();
                isPaused = false; // Despausar el CountDownTimer
                isCanceled = false; // La actividad no está cancelada

                // Cancels the old timer before replacing it so two timers cannot drive the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Pausar el CountDownTimer
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (duration * 10));

                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished; // Actualiza el tiempo restante en cada tick
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same completion path as the first timer: optional whistle and voice,
                        // then move on to MainActivity5 and clear the task.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                        Pause_5.this.startActivity(myIntent);
                        Pause_5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag and announces it; the running timer cancels itself on
                // its next tick and keeps timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausar el CountDownTimer
                // Both flags are raised so the timer neither ticks nor finishes into MainActivity5
                // while this screen closes.
                isCanceled = true; // La actividad está cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen; plain finish is used here, so the
                // tasks below are kept, unlike the timer's finishAffinity.
                Intent myIntent = new Intent(Pause_5.this, MainActivity4.class);
                Pause_5.this.startActivity(myIntent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and moves on to MainActivity5 at once, announcing
                // the upcoming exercise.
                isPaused = true; // Pausar el CountDownTimer
                isCanceled = true; // La actividad está cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                Pause_5.this.startActivity(myIntent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts on return; the pause flags are unchanged, so a paused
        // countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button: it shows the exit dialog and pauses instead of
        // leaving the screen.
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el CountDownTimer
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device, then loads it; the
        // listener callbacks are empty.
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
        // Cancelling here stops a live timer from firing onFinish and starting MainActivity5 after
        // this screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Modal confirmation shown from close or back; it is built and shown entirely in its
     * constructor, so creating an instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexte) {
            final Dialog dialog = new Dialog(contexte);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss; neither resumes the
                    // timer, which remains paused until the screen's continue control is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before finishing so the paused timer can never
                    // complete, then returns to the Clase5Nivel2Entreno1 screen.
                    isCanceled = true; // La actividad está cancelada
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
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
}
