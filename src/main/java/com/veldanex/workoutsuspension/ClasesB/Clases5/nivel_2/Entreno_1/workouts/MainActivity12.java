/*
 * Runs one timed exercise screen: it loads an exercise GIF from the app assets, shows a banner ad,
 * and counts down 40 seconds on a rotated progress bar and a seconds label. When the countdown
 * ends it moves to the Pause_13 screen. The left and right arrows move to Pause_12 or Pause_13
 * straight away. The shared flags isPaused and isCanceled let every button stop the running timer
 * at its next tick, and timeRemaining carries the last ticked milliseconds so the continue button
 * can rebuild a timer from that point. Spoken cues and the end whistle depend on the "voz" and
 * "pito" preferences, both defaulting to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; the timers multiply it by 1000 to get milliseconds, and
     * the progress formula divides by it times 10.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions; the timer's onTick cancels itself once it
     * sees this flag, so pausing takes effect at the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a fresh instance on each resume, so only the latest timer is kept here for
     * cancel() in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or the exit dialog) so that a cancelled timer's
     * onFinish never starts the next screen as well.
     */
    private boolean isCanceled = false; // Variable para controlar la cancelación del temporizador
    /**
     * Milliseconds left at the last tick that ran while not paused; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Forzar la orientacion a vertical
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO(RECUADRO AMARILLO)----------------------------------------------------------------
        ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown but does not restart it on close, so the
        // user resumes with the continue button.
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is created for its side effect only; the reference is not
                // kept.
                DialogInfoClases5Nivel2Entreno1 dialogoInfo = new DialogInfoClases5Nivel2Entreno1(MainActivity12.this);
            }
        });
        //---------------------------------------------------------------------------------------

        ejercicioName = getResources().getString(R.string.trx_10);
        // Name and description both read the same string resource, so the detail screen receives
        // the same text twice.
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        // Name of the exercise that follows, spoken when moving forward or when the countdown
        // ends.
        ejercicioNext = getResources().getString(R.string.trx_12);

        //Poner imagen
        ImageView rutinaImageView = (ImageView) findViewById(R.id.image);
        rutinaImageView.setImageResource(R.drawable.clases_b_05);

        // Poner texto en la barra del toolbar
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //Poner imagen Ejercicio GIF(CENTRO)
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because the GIF view takes raw bytes rather than
        // a stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Configura el ImageView y establece el contenido del GIF en él
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the info listener below and sent as extras to
        // DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Poner imagen DERECHA
        ImageView imagenIzquierdaImageView = (ImageView) findViewById(R.id.ejer12);
        imagenIzquierdaImageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the timer; onStop then stops the GIF and onStart
        // restarts it on return, but the countdown waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity12.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // Carga la instancia de sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtenemos el tiempo
        String sectionNumberString = "40";
        // Fixed at 40 seconds for this exercise.
        duration = Integer.parseInt(sectionNumberString);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner view must be found before setUpBottomBanner, which calls methods on it.
        setUpBottomBanner();

        //CONTINUAR------------------------------------------------------------------------------
        ImageView imageButtonContinuar = findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the countdown is already running, so two timers are never
                // started by repeated taps.
                if (!isPaused) return;
                //Poner GIF a correr
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // Establecer isCanceled en falso cuando se reanuda la cuenta regresiva

                // This local shadows the duration field, so the progress formula below reaches the
                // field through MainActivity12.this.
                long duration = timeRemaining; // Usar el tiempo restante como duración de la cuenta regresiva
                // Any earlier timer is cancelled before it is replaced, so no old timer still
                // running could fire onFinish as well.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full run: with duration 40,
                            // millisUntilFinished / 400 gives 100 at 40000 ms, 50 at 20000 ms and
                            // 0 at the end.
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si isPaused o isCanceled es verdadero
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Each voice cue is queued only when the "voz" preference is on, and it is true
                // when the key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String actualText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(actualText);
                }
            }
        });

        ImageView imageButtonPausa = findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Poner GIF en stop
                gifImageView.stopAnimation();

                // Pausing only sets the flag; the running timer notices it and cancels itself on
                // its next tick, keeping timeRemaining at the last value it recorded.
                if (sharedPref.getBoolean("voz",true)) {
                    // Obtenemos el texto
                    String actualText = getResources().getString(R.string.sn_pause);

                    // Inicializamos el TTS
                    ttsManager.initQueue(actualText);
                }
                // Establecer isPaused en verdadero cuando se pausa la cuenta regresiva
                isPaused = true;
            }
        });

        //ANTERIOR(IZQUIERDA)-------------------------------------------------------------------------
        ImageView flechaAnterior = findViewById(R.id.left);
        flechaAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecer isPaused en verdadero cuando se pausa la cuenta regresiva
                isPaused = true;
                // Establecer isCanceled en verdadero cuando se cancela el temporizador
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Obtenemos el texto
                    String actualText = getResources().getString(R.string.pausa);
                    String actualText2 = ejercicioName;

                    // Inicializamos el TTS
                    ttsManager.initQueue(actualText+actualText2);
                }

                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);

                // The zero transition is applied right after startActivity, so the move to the
                // pause screen runs with no animation.
                overridePendingTransition(0, 0);
                // This screen is closed, so going back from the pause screen does not return to
                // this exercise.
                finish();

            }
        });

        //SIGUIENTE(DERECHA)--------------------------------------------------------------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecer isPaused en verdadero cuando se pausa la cuenta regresiva
                isPaused = true;
                // Establecer isCanceled en verdadero cuando se cancela el temporizador
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Obtenemos el texto
                    String actualText = getResources().getString(R.string.pausa);
                    String actualText2 = ejercicioNext;

                    // Inicializamos el TTS
                    ttsManager.initQueue(actualText+actualText2);
                }

                // Skipping forward goes to the same Pause_13 screen the countdown opens when it
                // finishes.
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR(CRUZ BOTON)------------------------------------------------------------------------
        ImageView imageButtonExit = findViewById(R.id.buttonClose);
        imageButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close dialog builds and shows itself in its constructor; the countdown stays
                // paused if the user picks continue there.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //------------------------------------------------------------------------------------------

        // Boton compartir
        ImageView imageButtonCompartir = findViewById(R.id.buttonShare);
        imageButtonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain text link to this app's Play Store page through the system
                // chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //------------------------------------------------------------------------------------------

        // Obtener el progreso
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, so it drains in the opposite direction while the
        // progress value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el tts
        ttsManager = new TTSManager();
        // TTS is set up here, after the button listeners are attached; it is ready before any tap
        // on a button that speaks.
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms; the label shows millisUntilFinished / 1000 with truncation,
        // so 39999 ms shows 39.
        long duration = this.duration * 1000;

        // Start Timer
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si isPaused o isCanceled es verdadero
                }
            }

            @Override
            public void onFinish() {
                // Skipped after pause or navigation, so only an uninterrupted run reaches
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible again, even when the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    // Pausar y preguntar antes de salir al pulsar atrás en el celular
    @Override
    public void onBackPressed() {

        // The back key opens the confirmation dialog instead of closing the screen, and pauses the
        // countdown while it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside dismisses the dialog like the close icon, and the countdown stays
            // paused in both cases.
            dialog.setCancelable(true); // Cambiamos click fuera!!!

            //definir color de fondo transparente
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
                    // Blocks the pending onFinish before the activities close, so the next
                    // exercise screen is not opened.
                    isCanceled = true; // Establecer isCanceled en verdadero cuando se cancela el temporizador
                    dialog.dismiss();
                    // All activities of this task are finished and then the workout's overview
                    // screen Clase5Nivel2Entreno1 is started in their place.
                    finishAffinity();

                    Intent i = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    startActivity(i);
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
     * Runs only from an uninterrupted onFinish: it empties the bar, plays the whistle if "pito" is
     * on, speaks the next exercise if "voz" is on, then moves to Pause_13 without animation and
     * closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            // Obtenemos el texto
            String actualText = getResources().getString(R.string.pausa);
            String actualText2 = ejercicioNext;

            // Inicializamos el TTS
            ttsManager.initQueue(actualText+actualText2);
        }

        // The same target as the right arrow, so finishing and skipping lead to the same pause
        // screen.
        Intent i = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(i);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad tagged with the DEVICE_ID test device and attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest new_adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(new_adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the ad view so it resumes when the screen does.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last timer that was created so it cannot tick or open the next screen after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Frees the banner's resources once the screen is gone.
            mBottomBanner.destroy();
        }
    }

}
