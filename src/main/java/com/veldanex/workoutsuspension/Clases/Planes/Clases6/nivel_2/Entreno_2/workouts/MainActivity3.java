/*
 * Runs one timed exercise step. It shows the exercise title and a GIF read from assets, counts 40
 * seconds down on a label and a progress bar, and then opens a pause screen. Most buttons stop the
 * countdown only by setting the shared isPaused and isCanceled flags. The running timer checks
 * those flags on each tick and cancels itself, while timeRemaining keeps the last time shown so
 * Continue can build a new timer from it. Previous opens Pause_3, and Next or the natural end of
 * the countdown opens Pause_4; each one finishes this activity. Voice prompts and the whistle
 * depend on the "voz" and "pito" preferences, which are both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Nothing is read from the launching Intent, so the exercise, the next exercise and both pause
 * targets are fixed in this class.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Set from each timer tick to a value that falls from 100 toward 0 over the exercise, and
     * forced to 0 in onCountdownFinish.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate. The listeners that call initQueue are registered earlier
     * but can only fire after onCreate returns, so the manager exists by then.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * True while the countdown should stand still. Info, pause, close, share, back and both
     * navigation buttons set it, and only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer. Continue replaces it with a new one and onDestroy cancels whichever
     * one is held.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so neither timer callback can still open the next screen.
     * Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It sets both the timer length and the progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name opened through getAssets and also passed to the details screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause prompt when moving forward by Next or by the countdown ending.
     */
    String ejercicioNext;
    // Para eliminar publicidad de los móviles de desarrollo
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, so turning the device does not recreate the activity; a recreation would
        // run onCreate again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton para información de la clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the timer cancels itself on its next tick. Closing
        // the info dialog does not resume it; Continue must be pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador al hacer clic en el botón
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno2 dialog = new DialogInfoClases6Nivel2Entreno2(MainActivity3.this);

            }
        });

        // Configuración ronda de ejercicios
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView textView5 = findViewById(R.id.titulo);
        textView5.setText(ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen shows no animation,
        // but the timer still starts below.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so that the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Marks this step's slot in the exercise strip with its tool icon.
        ImageView image3 = findViewById(R.id.ejer3);
        // Imagen del ejercicio correspondiente
        image3.setImageResource(R.drawable.ic_tool_8);

        // Declaración LinearLayout información del ejercicio
        LinearLayout info = findViewById(R.id.info);
        // Mostrar información del ejercicio y video tuturial
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador al hacer clic en el botón
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Invisibilidad de ejercicios sobrantes
        ImageView image11 = findViewById(R.id.ejer11);
        image11.setVisibility(View.GONE);
        ImageView image12 = findViewById(R.id.ejer12);
        image12.setVisibility(View.GONE);
        ImageView image13 = findViewById(R.id.ejer13);
        image13.setVisibility(View.GONE);
        ImageView image14 = findViewById(R.id.ejer14);
        image14.setVisibility(View.GONE);
        ImageView image15 = findViewById(R.id.ejer15);
        image15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 40 seconds, so the timer runs 40000 ms and the progress divisor is 40 * 10 = 400.
        duration = Integer.parseInt("40");

        // Ads Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless paused, so tapping Continue during a running countdown
                // cannot start a second timer.
                if (!isPaused) return;
                // Iniciar el temporizador al hacer clic en el botón
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un CountDownTimer con la duración restante
                long duracionRestante = timeRemaining;
                // The old timer has usually cancelled itself already on its first tick after
                // pausing; cancelling again makes sure only one timer remains.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer with 100 ms ticks that starts from the saved remaining time. Its
                // callbacks mirror the initial timer in onCreate.
                countDownTimer = new CountDownTimer(duracionRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the milliseconds left onto the bar. For example, 20000 / 400 =
                            // 50, which is half of the 100 shown at the start.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or already-left screen does not move to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Does not cancel the timer itself. It stops the animation, speaks, and sets the flag, and
        // onTick cancels the timer on its next run.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

                // Pausar el temporizador
                isPaused = true;
            }
        });

        // Botón anterior
        ImageView left = findViewById(R.id.left);
        // Sets both flags before leaving, so the timer that is still running cannot call
        // onCountdownFinish and open Pause_4 as well.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;
                // Speaks the pause prompt followed by this exercise's name.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeak2 = ejercicioName;
                    ttsManager.initQueue(textToSpeak + textToSpeak2);
                }

                // The previous button opens Pause_3 and the next button opens Pause_4; the sound
                // and screen transition are turned off so the change looks immediate.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Botón siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // Unlike Previous, this button announces the following exercise.
                    String textToSpeak2 = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + textToSpeak2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Boton cerrar dialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the confirmation dialog and pauses. If the dialog is dismissed without exiting,
        // the routine stays paused until Continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostar el dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses first, because the system share chooser covers the screen while the countdown
        // would otherwise keep running.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                gifImageView.stopAnimation();
                isPaused = true;
                // Compartir mediante una intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store link as plain text through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // El título que aparecerá en el share
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling value empties the bar toward the opposite end from
        // the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Inicializar el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long duration2 = duration * 1000;
        // Initial countdown with 100 ms ticks. The Continue listener builds timers with the same
        // callbacks.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. This check on each tick cancels it and
                // leaves timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ends quietly if the user paused or left just as the time ran out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the details screen. The countdown itself stays paused until Continue.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the timer state is left to the flags.
        this.gifImageView.stopAnimation();
    }

    // Cuadro de dialogo para el botón atrás del dispositivo
    @Override
    public void onBackPressed() {
        // Replaces the default back action. The activity is not finished here; only the
        // confirmation dialog opens and the timer is paused.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Cuadro de diálogo para confirmar el cierre de la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog entirely inside the constructor. The created instance is not
         * used afterwards.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like Continue and leaves
            // the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configurar listeners para los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Código para salir
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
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

    /**
     * Normal end of the step. It is reached only from onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Reproducir el pité
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir la voz mediante el TTS
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            // The prompt and the name are joined directly, with no separator added here.
            textToSpeak += ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        // Redirigir a la pausa
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Removes this step from the back stack so that the pause screen replaces it.
        finish();
    }

    /**
     * Builds an ad request that lists DEVICE_ID through addTestDevice and loads it into the bottom
     * banner. Both listener callbacks are empty.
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
        // Forwards the activity lifecycle to the banner so that it resumes, pauses and is
        // destroyed along with this screen.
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
        // Cancels any timer that is still running so that no callback touches the views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
