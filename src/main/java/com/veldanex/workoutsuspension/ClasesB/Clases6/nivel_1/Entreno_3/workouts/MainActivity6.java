/*
 * Runs one timed exercise screen of a workout: a 20-second countdown with a GIF, a timer label, a
 * progress bar, optional spoken cues and a bottom ad banner. The isPaused and isCanceled flags are
 * shared by every button handler and by the countdown callbacks. Pausing only sets isPaused; the
 * running timer cancels itself on its next tick, leaving the last remaining time in timeRemaining,
 * which the resume button uses to build a new timer. When the countdown finishes, or the user
 * skips backward or forward, the screen opens the matching pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Read by every timer callback; setting it true stops the countdown on its next tick and
     * leaves it stopped until the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a late tick or finish callback does not update
     * the views or start another transition.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, as of the last tick handled while not paused; it is 0 until the
     * first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds, used both to start the timer and to scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken together with the pause phrase when moving forward.
     */
    String ejercicioNext;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown and does not resume it; only the resume
        // button restarts the timer.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el ejercicio cuando se presiona el botón de información
                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar el diálogo
                new DialogInfoClases6Nivel1Entreno3(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        // The description holds the same string resource as the name, and both are passed to the
        // detail screen.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // Carga el archivo GIF desde los assets
        InputStream streamGif = null;

        // Reads the whole GIF asset into memory; if it cannot be opened, the screen goes on
        // without an animation.
        try {
            streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si no se puede cargar el GIF se continúa sin animación
        }

        // Datos del ejercicio actual.
        final String titleText = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String gifVideo = ejercicioVideo;


        // Obtén una referencia al ImageView con ID "ejer6".
        ImageView ejer = findViewById(R.id.ejer6);


        ejer.setImageResource(R.drawable.ic_tool_8);

        // Obtener una referencia al LinearLayout con id "info".
        LinearLayout clickableLayout = findViewById(R.id.info);

        // Agregar un evento onClick al LinearLayout.
        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el ejercicio al hacer clic en el LinearLayout
                gifImageView.stopAnimation();
                // The detail screen opens on top of this one while the countdown stays paused, so
                // returning needs a press on resume.
                isPaused = true;

                // Cuando hagas clic en el LinearLayout, inicia la ventana de detalles.
                Intent detailIntent = new Intent(MainActivity6.this, DetailActivityClases.class);


                // Agrega los datos del ejercicio al Intent de la ventana de detalles.
                detailIntent.putExtra("titulo", titleText);
                detailIntent.putExtra("desc", descText);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", gifVideo);


                // Inicia la ventana de detalles.
                startActivity(detailIntent);
            }
        });


        // Holds the "voz" (spoken cues) and "pito" (whistle) switches, both treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 20 seconds; the countdown below starts from 20 × 1000 = 20000 ms.
        String time_clase = "20";
        duration = Integer.parseInt(time_clase);

        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only makes sense after a pause, so presses while the timer runs are
                // ignored.
                if (!isPaused) return;
                // Resetear el estado pausado a falso

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Tiempo restante para la cuenta regresiva
                long timeRemainingMillis = timeRemaining;

                // Cancels any previous timer so that two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from the saved remaining time, e.g. 12300 ms if the last
                // handled tick reported that value.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualizar la interfaz de usuario solo si no está pausado o cancelado
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100 and 10000
                            // ms gives 50; the bar shrinks toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick so that a later pause and resume continues from
                            // here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar la cuenta regresiva si está pausado o cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Pausing or leaving may stop the timer on its final stretch; the guard
                        // keeps that from opening the next screen.
                        if (isPaused || isCanceled) return;
                        // Lógica cuando la cuenta regresiva finaliza.
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume phrase only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuarText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarText);
                }


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the animation stops here; the countdown stops on its next tick once it sees
                // isPaused.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaText);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so a tick that arrives in the meantime
                // cancels the timer instead of touching the views.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausaText + name);
                }

                // Skipping backward goes to Pause_6, and finish removes this screen from the back
                // stack; the zero transitions remove the switch animation.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward mirrors the backward case but announces the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausaText + next);
                }

                // Same target as a finished countdown, so skipping forward behaves as if time had
                // run out.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds and shows the close dialog at once; the countdown stays paused whichever
                // choice the user makes.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser, after pausing the exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String appUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Inicializar la progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end.
        progressBar.setRotation(180);

        // Inicializar el TextView
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        // Created before the timer starts and before any click can be handled, since every handler
        // and onCountdownFinish use it for speech.
        ttsManager.init(this);

        // Configurar el temporizador
        long timeRemainingMillis = duration * 1000; // Tiempo inicial en milisegundos
        // Starts right away; textView and progressBar must already be assigned, because onTick
        // writes to them.
        countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualizar la interfaz de usuario solo si no está pausado o cancelado
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 19950 ms is shown as 19.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar la cuenta regresiva si está pausado o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Lógica cuando la cuenta regresiva finaliza.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible; it does not read isPaused, so the
        // countdown stays as it was.
        super.onStart();
        // Cuando la actividad empieza, reanudar la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the GIF while the screen is hidden.
        super.onStop();
        // Cuando la actividad se detiene, pausar la animación del GIF
        gifImageView.stopAnimation();
    }


    /**
     * Only its constructor matters: it builds, wires and shows the confirmation dialog, and the
     * instance itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it, like the close and continue buttons,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonDialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the screen as canceled so that the stopped timer triggers no
                    // transition.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task, then starts the
                    // routine screen again.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown waits for the resume
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    /**
     * Does not call super, so back never leaves directly; it pauses the exercise and asks for
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        // Mostrar dialogo de confirmación
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set: it empties the bar, gives the
     * optional whistle and speech, and moves on to the following pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        // The whistle plays unless the "pito" preference is off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausaText = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausaText + next);

        }
        Intent intent = new Intent(this, Pause_7
                .class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing keeps this completed exercise off the back stack.
        finish();

    }

    private void setUpBottomBanner() {

        // Builds a request that marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        this.mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect.
        this.mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {

            }
        });

    }

    // Método para reanudar el banner
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers a banner that was never
        // found.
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
        // Stops the countdown so that no callback runs against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
