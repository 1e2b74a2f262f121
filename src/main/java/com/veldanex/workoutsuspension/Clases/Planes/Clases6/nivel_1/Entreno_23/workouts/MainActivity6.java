/*
 * Runs one timed exercise in a workout: it shows the exercise title, an animated GIF read from the
 * app assets and a countdown with a progress bar, then moves to the next rest screen when time
 * runs out. A single CountDownTimer is started in onCreate. Pausing does not cancel it directly:
 * the info, pause, close, share and back actions only set isPaused, and the timer cancels itself
 * on its next tick. Continuar then builds a new timer from the saved timeRemaining. The back and
 * forward arrows set isCanceled too and jump to the rest screen before or after this exercise;
 * voice and whistle cues depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener and both timers share the isPaused, isCanceled and timeRemaining fields, so the
 * timer state lives in the activity and not in any one timer.
 */
public class MainActivity6 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until the end of onCreate; the listeners that speak only use it when a click
     * runs, which is after onCreate has finished.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set to 35 seconds in onCreate. It gives the first timer's length (35 * 1000 ms) and is also
     * the divisor in the progress formula.
     */
    private int duration;
    /**
     * When true, the next tick of the running timer cancels it and onFinish does nothing.
     * Continuar sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so any tick or finish still pending after navigation neither
     * updates views nor navigates again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. Continuar uses it as the length of the new timer; it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Data for the current exercise. ejercicioNext is the name spoken when moving on to the
     * following rest screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Sets up every view and listener, then starts the countdown as its last step, after the
     * progress bar, timer text and TTS manager exist. The timer's ticks write to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón de información
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here; the timer stops itself on its next 100 ms tick and
                // keeps timeRemaining for Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                // Información puntual del ejercicio
                DialogInfoClases6Nivel1Entreno23 dialogInfoClases6Nivel1Entreno23 = new DialogInfoClases6Nivel1Entreno23(MainActivity6.this);
            }
        });

        // Ejercicio actual
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // The asset file name is read below to fill the GIF view and is also passed to the detail
        // screen as the "gif" extra.
        ejercicioGif = "z43.gif";
        ejercicioVideo ="4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        // Ocultar iconos
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the icons ejer11 to ejer15 so that this exercise shows fewer icons.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Cambio imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //TITULO
        TextView TituloEntreno = (TextView) findViewById(R.id.titulo);
        TituloEntreno.setText(ejercicioName);

        //AÑADIR GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the GIF view stays
        // empty while the countdown still runs.
        try {
            // Cargar el archivo GIF desde los assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifData = IOUtils.toByteArray(inputStream); // Leer el GIF como un array de bytes
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //ELECCION HERRAMIENTAS
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        // The icon in the ejer6 slot shows the tool used for this exercise.
        ImageView iconoHerramienta = (ImageView) findViewById(R.id.ejer6);
        iconoHerramienta.setImageResource(R.drawable.ic_tool_8);

        //INFO EJERCICIO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the title, description, GIF name
        // and video id under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferencias por defecto
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("35");

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause: it restarts the GIF, clears both flags and starts a fresh timer
        // for the remaining time, with the same tick logic as the first timer.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, if the last tick before a pause saw 12,340 ms, the new timer runs
                // for 12,340 ms, and the progress bar continues from 12340 / 350 = 35.
                long durationInMillis = timeRemaining; // Tiempo restante en milisegundos
                // Cancels the old timer first so that two timers never run at once and write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new  CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This is the self-cancel that makes a pause take effect, at most one tick
                        // after the flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        long secondsRemaining = millisUntilFinished / 1000; // Convertir a segundos
                        textView.setText(String.valueOf(secondsRemaining));

                        // Actualizar progressBar
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // The divisor is duration * 10 = 350, so the progress is 100 at 35,000 ms,
                        // 50 at 17,500 ms and 0 near the end.
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or canceled must not navigate. Only a countdown
                        // that runs to the end calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                String textToBeSpoken = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textToBeSpoken);}
            }
        });

        // PAUSAR
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF, speaks the pause cue and sets the flag. The timer halts on its own next
        // tick, and remaining time is kept for Continuar.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                String textToBeSpoken = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textToBeSpoken);}
                isPaused = true;
            }
        });

        // ATRAS
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the rest screen that comes before this exercise, Pause_6, and finishes this
        // activity so it does not stay in the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so this activity's timer stops at its next
                // tick and can't fire onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String textToBeSpoken = getResources().getString(R.string.pausa);
                String textToBeSpoken2 = ejercicioName;
                ttsManager.initQueue(textToBeSpoken + textToBeSpoken2);}

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ADELANTE
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to the same rest screen, Pause_7, that a finished countdown opens, and
        // speaks the next exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String textToBeSpoken = getResources().getString(R.string.pausa);
                String textToBeSpoken2 = ejercicioNext;
                ttsManager.initQueue(textToBeSpoken + textToBeSpoken2);}

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTÓN CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses and shows the exit confirmation. The dialog builds and shows itself inside its
        // constructor.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then opens the system chooser to share a plain-text message with the app's store
        // page.
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String sendMessageText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessageText);
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
        });

        // Progressbar-Inicialización
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes its fill run from the opposite side, so it shrinks
        // that way as the progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the timer starts, so speech is set up before any button can need it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progreso-Inicialización
        long durationInMillis = duration * 1000; // Duración en milisegundos
        // The first countdown starts as soon as the screen is created, with 35 * 1000 = 35,000 ms
        // and a tick every 100 ms.
        countDownTimer = new  CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Integer division rounds down, so 34,999 ms shows as 34 and anything below 1,000
                // ms shows as 0.
                long secondsRemaining = millisUntilFinished / 1000; // Convertir a segundos
                textView.setText(String.valueOf(secondsRemaining));

                // Actualizar progressBar
                int progress = (int) (millisUntilFinished / (duration * 10)); // Dividir por duration * 10 para obtener un progreso de 0 a 100
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: a paused or canceled countdown never leaves
                // the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start(); // Iniciar el CountDownTimer
    }

    /**
     * Only restarts the animation. isPaused is not cleared here, so a paused countdown stays
     * stopped until Continuar.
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
     * Does not call super, so Back does not close the screen. It pauses the workout and asks for
     * confirmation instead.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper that builds and shows the exit dialog when it is constructed. Callers don't keep
     * the instance; it needs the outer activity for the flags and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Crear instancia del cuadro de diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog can be canceled, Back or a tap outside closes it without resuming
            // the countdown; the user must press Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botón cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Only closes the dialog, and the workout stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Botón salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown for good, clears this task's activities with
                    // finishAffinity, and then opens this workout's overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class);
                    startActivity(intent);
                    }
            });
            // Botón cancelar
            Button buttonCancelar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Despite the button id, this only closes the dialog and does not restart the timer.
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Mostrar cuadro de diálogo en pantalla
            dialog.show();
        }
    }

    /**
     * Called only when a countdown ends without being paused or canceled. It plays the cues and
     * moves to the rest screen that follows this exercise.
     */
    private void onCountdownFinish() {
        // Resets the bar, because the last tick can leave a small value above 0.
        progressBar.setProgress(0);
        // Ejecutar el sonido
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on when the "pito" preference has never been set.
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String textToBeSpoken = getResources().getString(R.string.pausa);
            String textToBeSpoken2 = ejercicioNext;
            ttsManager.initQueue(textToBeSpoken + textToBeSpoken2);}

        // Redirigir a otra actividad
        Intent intent = new Intent(this, Pause_7.class);
        // No transition animation, and finish() removes this screen so Back on the rest screen
        // doesn't return to a finished exercise.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad into the bottom view; the request marks DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events don't change the workout state.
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
     * Resumes the banner along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground. The countdown keeps running
     * unless a pause flag is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the running countdown so that no tick touches views, and no finish starts another
     * screen, after the activity is gone.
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
