/*
 * Runs a timed rest screen before the next exercise. onCreate loads the exercise name,
 * description, GIF asset and video id, wires up the buttons, and starts a 65-second countdown that
 * updates a seconds label and a progress bar. The flags isPaused and isCanceled are shared by the
 * click handlers and the timer callbacks: a tick that finds either flag set cancels its own timer.
 * The continue button then starts a new timer from timeRemaining, the last value an active tick
 * stored. When a countdown ends while active, it plays a whistle and speaks the exercise name, as
 * the preferences allow, and then opens MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise in MainActivity7. It counts down, can be paused and
 * resumed, and on finish moves on to MainActivity7.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Name the left button speaks before it returns to MainActivity6. It is loaded from a string
     * resource in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name of the GIF. It is read from assets here and also passed to
     * DetailActivityClases as the gif extra.
     */
    String ejercicioGif;
    /**
     * Video id. This screen only passes it to DetailActivityClases as the video extra.
     */
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. The timer runs for duration * 1000 ms, and the progress formula
     * divides by duration * 10.
     */
    private int duration;

    /**
     * Default preferences. The booleans pito and voz, both defaulting to true, switch the whistle
     * and the spoken cues on or off.
     */
    private SharedPreferences sharedPref;


    // Id de las pruebas
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Set by the info, share, pause and close actions and by the back key. While it is true, the
     * next tick cancels the running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left or right buttons or the exit dialog. It keeps a timer that
     * is still running from opening MainActivity7 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    /** Evento al crear la Activity */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before showing the class info dialog.
                // Only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(Pause_7.this);
            }
        });

        // NUMERO RUTINA
        ejercicio0Name = getResources().getString(R.string.z73);

        // NOMBRE EJERCICIO
        ejercicioName = getResources().getString(R.string.z102);
        // Final copies, so the anonymous info listener below can put them into the intent.
        final String titulo = ejercicioName;

        // DESCRIPCION EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        final String desc = ejercicioDesc;

        // GIF EJERCICIO
        ejercicioGif = "z102.gif";
        final String gif = ejercicioGif;

        // VIDEO EJERCICIO
        ejercicioVideo = "qWGC6RQJqGk";
        final String video = ejercicioVideo;

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // Reads the whole GIF asset into a byte array for GifImageView. If the asset can't be
            // opened or read, the exception is swallowed and no GIF is shown.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Icono
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon with the red color resource. SRC_IN keeps the icon's shape and replaces
        // its colors.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Boton para abrir la info del ejercicio
        LinearLayout buttonInfo = findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BANNER AD MOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown and GIF while the dialog is open.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser. The countdown
                // stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Texto preparate!
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferencias y tiempo de pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 65 seconds here. sharedPref is not read for it.
        String pauseTimeValue = "65";
        duration = Integer.parseInt(pauseTimeValue);

        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored while its value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Instancia TTS Manager
        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager.init(this);

        // Tiempo de descanso
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Only an active timer updates the label, the bar and timeRemaining. The first
                // tick after a pause or cancel stops this timer, so timeRemaining keeps the last
                // active value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated. For example, 64950 ms shows 64.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is millis / (duration * 10). With 65 s, 65000 ms gives 100, 32500
                    // gives 50, and anything under 650 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // A timer that ended while paused or canceled must not whistle, speak or move on.
                if (isPaused || isCanceled) return;

                // Whistles only if the pito preference is on; it is on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    // Announces the exercise about to start, if the voz preference is on.
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in the task below this one too. Only
                // MainActivity7 is left, so back from there won't return to this rest screen.
                finishAffinity();

            }

        }.start();

        // Boton continuar
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing while the countdown runs, so a tap can't start a second timer
                // alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the new timer's ticks and onFinish run.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it. The old timer may not yet have
                    // reached a tick that sees the pause.
                    countDownTimer.cancel();
                }
                // Continuar el temporizador desde donde se dejó
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same end-of-rest steps as the first timer's onFinish, guarded by the
                        // same flags.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausar
        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer stops itself on its next tick, and timeRemaining
                // keeps the value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Boton ejercicio anterior
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels on its next tick.
                // Otherwise its onFinish could still open MainActivity7 after this screen is gone.
                isPaused = true;
                // isCanceled stays set after this screen finishes, so no timer callback can start
                // MainActivity7 alongside MainActivity6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous entry's name before returning to MainActivity6.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton siguiente ejercicio
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same flags as for the previous button stop the timer from starting
                // MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that MainActivity7 opens right away, skipping the
                    // rest of the countdown.
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. This does not resume the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not paused by this.
        gifImageView.stopAnimation();
    }

    /**
     * Al pulsar el boton atrás, mostrar dialogo para cerrar rutina
     */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses the countdown, just
        // like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Cuadro de diálogo cerrar rutina
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Creating the object builds and shows a title-less dialog with a transparent window
            // background. The constructor does all the work.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown stays paused until the
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled before finishing, so a still-running timer
                    // can't open MainActivity7 after the exit to Clase6Nivel1Entreno12.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog. Resuming still needs
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /*** Funciones para el Adview ***/

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                // ID de las pruebas de Google
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events trigger nothing here.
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
     * Reanudar Adview
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity. The null check covers lifecycle calls
            // made before the banner is assigned.
            mBottomBanner.resume();
        }
    }

    /**
     * Pausar Adview
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity. The countdown is not affected.
            mBottomBanner.pause();
        }
    }

    /**
     * Destruir Adview
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels whichever timer is current, the first one or one the continue button
            // created, before the banner is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
