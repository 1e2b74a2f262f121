package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Esta clase maneja la lógica principal de un entrenamiento, incluyendo la interfaz de usuario,
 * temporizadores, reproducción de sonidos, y compartición de contenido.
 */
public class MainActivity15 extends AppCompatActivity {

    // Variables de entrenamiento
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran. It is 0 before the first tick and is set
     * back to 0 when the countdown ends. The play button restarts from this value.
     */
    private long timeRemaining;
    /**
     * Exercise length in seconds. The timers multiply it by 1000 to get milliseconds, and the
     * progress formula divides by it times 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * A new ad is loaded after every close, so the exit button in the close dialog has one to
     * show.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner; // Declaración del banner

    // Variables de estado
    private boolean isPaused = false; // Indica si el entrenamiento está en pausa
    /**
     * Only this field is cancelled on resume and in onDestroy, so every timer that is started has
     * to be stored here first.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Indica si el entrenamiento ha sido cancelado

    // Identificador del dispositivo de pruebas para la carga de anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Método de entrada del Activity. Se llama cuando la actividad es creada.
     *
     * @param savedInstanceState El estado previo guardado, si lo hay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloquea la orientación de la pantalla en posición vertical.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Configura el contenido y la interacción de la interfaz de usuario.
        setContentView(R.layout.activity_clase_ejercicio);

        // Configuración del botón de información para mostrar detalles del ejercicio.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detiene la animación del GIF antes de mostrar el diálogo de información.
                gifImageView.stopAnimation();
                // This only sets the pause flag, so the timer cancels itself on its next tick. The
                // dialog does not resume it. The play button starts a new timer.
                isPaused = true; // Pone en pausa el entrenamiento.
                new DialogInfoClases6Nivel3Entreno1(MainActivity15.this);
            }
        });

        // Configura los datos del ejercicio actual.
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        // The video identifier is only passed on to the detail screen, as the "video" extra.
        ejercicioVideo = "fb1c0VB7pAc";

        // Establecimiento de la imagen del ejercicio y carga de un GIF animado.
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);
        ImageView imageViewCabecera = findViewById(R.id.image);
        imageViewCabecera.setImageResource(R.drawable.clases_b_06);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is ignored and the screen keeps working without
        // the animation.
        try {
            // Carga el GIF desde los assets y lo anima.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            // Manejar posibles errores de carga de GIF sin afectar al usuario.
        }

        // Local copies are used so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Configuración del botón de información detallada del ejercicio.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa la animación y la reproducción, y lanza la actividad para mostrar información detallada.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // The pause flag is set before the detail screen opens, so the countdown does not
                // keep running behind it.
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView imageView = findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_tool_8);

        // The preferences are read here so the listeners and onCountdownFinish can check the "voz"
        // and "pito" settings. Both are on by default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
        String durationText = "40"; // Duración del ejercicio en segundos
        // The text must parse as an integer, or onCreate throws NumberFormatException. A value of
        // 0 would make the progress divisor zero, so the first tick would throw
        // ArithmeticException.
        duration = Integer.parseInt(durationText);

        // Configuración del banner de anuncios.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Configuración del botón para reanudar el ejercicio.
        ImageView imageViewPlay = findViewById(R.id.continuar);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume acts only while the exercise is paused and time is left. Presses while
                // the countdown runs do nothing.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                // The flags are cleared before the new timer starts; otherwise its first tick
                // would see them still set and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // A timer paused since its last tick keeps running until its next tick. Cancelling
                // it here leaves a single timer writing the views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda el contador con el tiempo restante.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly. The timer checks these flags
                        // on each tick and cancels itself, so it can run for up to one more 100 ms
                        // interval after the button is pressed.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar runs on a 0 to 100 scale: the divisor is duration times 10,
                            // so with 40 seconds it is 400, and 40000 ms gives 100 while 20000 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only the last tick before a pause is kept. This value is what the
                            // resume button restarts from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The end actions run only if no pause or cancel came after the last tick.
                        // A pause at the very end still suppresses the whistle and the voice.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Reproducción de voz indicando la reanudación del ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Configuración del botón de pausa.
        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Reproducción de voz indicando la pausa del ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        // Configuración del botón que vuelve a la pantalla de pausa.
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // The cancel flag is set before this screen finishes, so the running timer stops
                // on its next tick and does not reach onCountdownFinish.
                isCanceled = true;

                // Reproducción de voz anunciando la pausa y el nombre del ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }

                // The pause screen opens with no transition animation, and this activity is closed
                // so it does not stay on the back stack.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                MainActivity15.this.overridePendingTransition(0, 0);
                MainActivity15.this.finish();
            }
        });

        // Oculta el botón para avanzar al siguiente entrenamiento.
        ImageView imageViewRight = findViewById(R.id.right);
        // This is the last exercise of the sequence, so no button to move forward is shown.
        imageViewRight.setVisibility(View.GONE);

        // Configuración del botón para cerrar la actividad.
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the inner dialog class shows the dialog at once, and the instance
                // is not kept.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                // The flag is set after the dialog appears. The countdown stops on its next tick,
                // and the exercise stays paused whichever dialog button is used.
                isPaused = true;
            }
        });

        // Configuración del botón de compartir contenido.
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused before the share chooser takes the foreground.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sendText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicialización de elementos de la interfaz de usuario.
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as the progress falls it shrinks toward the opposite
        // edge.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicialización del TTSManager.
        ttsManager = new TTSManager();
        // The TTS manager, the bar and the text view are all assigned before the first timer
        // starts below, because its ticks and onCountdownFinish use them. The click listeners use
        // them only when pressed, which is after onCreate returns.
        ttsManager.init(this);

        // This is 40 * 1000 = 40000 ms for the current exercise.
        long totalTime = duration * 1000;

        // Inicialización del contador.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same rule as in the resumed timer: a pause or cancel takes effect on the next
                // 100 ms tick, and the last remaining time is left in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division cuts off the fraction, so 39999 ms is shown as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a duration of 40 the divisor is 400, so the bar moves from 100 toward 0
                    // as the time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Creación del anuncio intersticial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");  // Tu AD UNIT ID aquí
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested each time one is closed, so another one is ready for the
                // next exit.
                requestNewInterstitial();
            }
        });
        // The listener is attached before the first request, so every close from then on triggers
        // the next load.
        requestNewInterstitial();
    }

    /**
     * Método que se llama cuando la actividad comienza a ser visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts when the screen becomes visible and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    /**
     * Método que se llama cuando la actividad ya no es visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Método que se llama cuando se detecta una pulsación del botón "Atrás".
     */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and pauses the
        // countdown, so the user has to confirm.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Clase para mostrar un diálogo de cierre de rutina al usuario.
     */
    private class DialogCerrarRutina {

        /**
         * The dialog is not titled and has a transparent background, so only the custom layout is
         * visible. It can be dismissed with back or an outside touch.
         */
        private DialogCerrarRutina(Context activity) {
            // The buttons below act on the enclosing activity. Continue and the close icon only
            // dismiss the dialog and leave the exercise paused, so only the play button restarts
            // the countdown.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine screen is started first and then the interstitial is shown over
                    // it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                    // The ad is shown just before this screen finishes. The listener set in
                    // onCreate then requests the next one when it closes.
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Método llamado cuando se completa la cuenta regresiva del temporizador.
     */
    private void onCountdownFinish() {
        // The end state is set here: the bar is empty and the text shows the end string in place
        // of the seconds.
        progressBar.setProgress(0);
        // This screen does not move on by itself after the end. The play button ignores later
        // presses because timeRemaining is 0 here.
        timeRemaining = 0;
        // The resource overload of setText is used, so the text shows the same end string that the
        // voice reads below.
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // Reproduce un sonido si está activado en las preferencias.
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the voice are each controlled by their own preference, and both
            // default to on.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducción de voz indicando el final del temporizador.
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Método para solicitar un nuevo anuncio intersticial.
     */
    private void requestNewInterstitial() {
        // Every request lists DEVICE_ID as a test device, so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Método para configurar el banner de anuncios.
     */
    private void setUpBottomBanner() {
        // The banner gets its own request. Its listener callbacks are empty, so load results do
        // not change the screen.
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

    /**
     * Método que se llama cuando la actividad vuelve a ser visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is checked for null in the lifecycle methods, so these calls are skipped if
        // it was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume(); // Reanuda el anuncio.
        }
    }

    /**
     * Método que se llama cuando la actividad pierde el foco.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Método que se llama cuando la actividad está a punto de ser destruida.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flags stop a timer only at its next tick. Cancelling here stops it at once, so no
        // tick writes to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
