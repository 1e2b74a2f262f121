/*
 * Runs a 45-second rest countdown before a suspension exercise, showing the next exercise's name
 * and animated GIF, a progress bar that falls with the time left, and a bottom ad banner. onCreate
 * wires every control and starts the first timer. The timer callbacks and click handlers share the
 * isPaused, isCanceled and timeRemaining fields: pausing only sets a flag that the next tick acts
 * on, and resuming builds a new timer from the last stored remainder. When the countdown ends
 * without interruption it can whistle and speak the exercise name, then opens MainActivity15. The
 * left and right buttons jump to MainActivity14 or MainActivity15, and closing the screen goes
 * through a confirmation dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the whole pause screen; every piece of state lives in fields because the anonymous
 * listeners and both timer bodies read and write the same values.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Name of the previous exercise, spoken only when the left button jumps back to
     * MainActivity14.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title, spoken when the countdown ends or the
     * right button is used, and sent as the detail screen title.
     */
    String ejercicioName;
    /**
     * Description, GIF asset file name and video id are forwarded as extras to
     * DetailActivityClases; the GIF name is also used here to load the animation from assets.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;

    /**
     * Countdown length in seconds; it is also the base of the divisor that turns remaining
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by the pause, info, share, close, back and skip actions; both timer bodies check it on
     * each tick and cancel themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for another exercise or the routine list, so a late
     * onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds, stored only by ticks that run while not paused; the
     * resume handler restarts from it, and it is still 0 if no running tick has stored a value
     * yet.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so a rotation does not recreate the activity and rerun onCreate,
        // which would start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and raises the pause flag before the info dialog opens; the
                // running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno1(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        TextView TituloEjercicio = (TextView) findViewById(R.id.titulo);
        TituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is ignored and no animation is started.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView is fed raw bytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ImageEjercicios = (ImageView)findViewById(R.id.ejer15);
        ImageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ImageEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Image2 = (ImageView)findViewById(R.id.image);
        Image2.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout InfoButton = (LinearLayout) findViewById(R.id.info);
        InfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the details pauses the countdown; coming back does not resume it, since
                // onStart only restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 45 seconds, which gives durationMillis 45000 below.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened; 45 gives 45000.
        long durationMillis = duration * 1000;

        // Built with the total time and a 100 ms interval; each running tick updates the seconds
        // label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a percentage: duration * 10 is 450, so 45000 ms gives
                    // 100, 22500 ms gives 50, and anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    // No handler cancels this timer directly; the first tick after isPaused or
                    // isCanceled is set does it here.
                    cancel(); // Cancelar el temporizador si está en pausa
                }
            }

            public void onFinish() {
                // After a pause or a skip, the end of the countdown neither whistles nor
                // navigates, because another path already owns the screen.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, whereas the skip buttons use finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonBack = findViewById(R.id.buttonClose);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Close opens the confirmation dialog and pauses; only the dialog's exit button
                // leaves the routine.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the countdown, the same way as the other actions that bring
                // another screen to the front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Solo reanudar si el temporizador está en pausa
                if (!isPaused) {
                    return;
                }

                // Announces the resume by voice when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false; // Establecer la pausa en falso para reanudar el temporizador
                isCanceled = false; // Restablecer isCanceled a falso para permitir reanudar el temporizador

                // If no tick has run since the pause, the old timer is still alive, so it is
                // cancelled here; with the flags already cleared it would otherwise keep ticking
                // beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last running tick's value: a pause at 30400 ms left resumes
                // with 30400, and a pause before any tick resumes with 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Usar el tiempo restante
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full 45 seconds, so after a resume the
                            // bar continues on the same scale instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si ha sido cancelado
                        }
                    }
                    public void onFinish() {
                        // Same end-of-countdown sequence as the first timer, checking the same
                        // flags.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only raises the flag; the running timer stops on its next tick, and
                // timeRemaining keeps the value the continue button resumes from.
                gifImageView.stopAnimation();

                isPaused = true; // Establecer la pausa en verdadero para detener el temporizador

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set, so the current timer cancels on its next tick and any late
                // onFinish returns early.
                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Indicar que el temporizador ha sido cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Agregar un Intent para pasar al ejercicio anterior
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, leaving earlier activities in the back stack.
                finish(); // Cerrar la actividad actual
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Indicar que el temporizador ha sido cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the upcoming exercise, the same text onFinish would say, then opens
                    // MainActivity15 straight away.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Agregar un Intent para pasar al siguiente ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // Cerrar la actividad actual
            }
        });
    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely in its
     * constructor, so creating an instance is the whole call.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            mDialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btClose = mDialog.findViewById(R.id.buttonCerrar);
            Button continuarButton = mDialog.findViewById(R.id.buttonContinuar);
            Button salirButton = mDialog.findViewById(R.id.buttonSalir);

            btClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any later onFinish from opening the next exercise once the
                    // routine screen has been started.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only closes the dialog; the countdown stays paused until the
                    // screen's continue button is pressed.
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown is still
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
        // super is never called, so back is replaced by the close dialog plus a pause.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is marked with the test device id, and both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so its ad loading follows the
        // screen's lifecycle.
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
        // Cancels whichever timer is current, the first one or the latest one built on resume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
