/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's name and looping
 * GIF, counts down 45 seconds with a text readout and a progress bar, and then moves on to a
 * neighbouring pause screen. Pausing is cooperative: each control that interrupts the exercise
 * sets the shared isPaused or isCanceled flag, and the running CountDownTimer cancels itself on
 * its next tick, leaving the last remaining time in timeRemaining. The continue control then
 * builds a fresh timer from that remaining time. Voice prompts and the whistle are gated by the
 * "voz" and "pito" preference booleans, which both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Exercise data filled in by onCreate. ejercicioGif names an asset file, ejercicioVideo is
     * only passed on to the detail screen, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue control;
     * both timers read it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Only the navigation controls and the quit option of the close dialog set this, so a timer
     * that is already counting out its last interval cannot fire onCountdownFinish after the user
     * has left.
     */
    private boolean isCanceled = false; // Estado de cancelado del temporizador
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and becomes the
     * start value of the timer built when the user continues.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It also scales the progress value, so changing it keeps the bar
     * running from 100 down toward 0.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Sent with every ad request so this device is registered as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Wires all controls before it creates the TTS manager and starts the first timer. Click
     * handlers only run after onCreate returns, so ttsManager is already set when they use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is fixed to portrait, so rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Establecer la pausa
                isPaused = true;
                // Mostrar diálogo
                new DialogInfoClases6Nivel3Entreno5(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);



        ImageView ImagesPlan = findViewById(R.id.image);
        ImagesPlan.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset cannot
        // be opened, the view is simply left without an animation and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies of the exercise data, captured by the listener below and put into the
        // detail screen's intent.
        final String  titulo2 = ejercicioName;
        final String  desc2 = ejercicioDesc;
        final String  gif2 = ejercicioGif;
        final String  video2 = ejercicioVideo;



        ImageView ImageExercise = findViewById(R.id.ejer7);
        ImageExercise.setImageResource(R.drawable.ic_tool_8);
        // Asignar el evento clic al LinearLayout y abrir el Activity
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Establecer la pausa
                isPaused = true;
                // Iniciar el Activity
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        // Preferencias (voz y pito)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);
        // Duración del ejercicio en segundos
        duration = Integer.parseInt("45");

        // The banner must be found before setUpBottomBanner runs, because that method uses the
        // field directly.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView ImageContinuar = findViewById(R.id.continuar);
        ImageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so repeated taps on continue cannot start a second timer
                // on top of a running one.
                if (!isPaused) return;
                // Reanudar el GIF al hacer clic en la imagen
                gifImageView.startAnimation();
                // Restablecer la pausa y cancelación
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo objeto CountDownTimer con el tiempo restante
                long tiempoRestante = timeRemaining;
                // Cancels the paused timer before the field is replaced, so only one timer is ever
                // referenced from here on.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with a 100 ms tick interval, using the same tick and
                // finish logic as the first timer.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el temporizador está en pausa o cancelado
                        if (isPaused || isCanceled) {
                            // Detener la cuenta regresiva si está en pausa o cancelado
                            cancel();
                        } else {
                            // Actualizar el TextView y el ProgressBar con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a 0–100 scale. With duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante global
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or canceled must not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        // Ejecutar el método onCountdownFinish cuando el temporizador haya finalizado
                        onCountdownFinish();
                    }
                };

                // Iniciar el CountDownTimer
                countDownTimer.start();

                // Announces the resume only when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    ///para hablar/////////
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        // Configurar el OnClickListener para la imagen
        ImageView ImagePausa = findViewById(R.id.pausa);
        ImagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly. Setting isPaused makes the timer stop itself
                // at its next tick, at most about 100 ms later, and timeRemaining keeps the value
                // from that tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}
                isPaused = true;
            }
        });


        ImageView ImageLeft = findViewById(R.id.left);
        // Setting both flags stops the current timer and makes its onFinish do nothing, then the
        // user goes back to the previous pause screen.
        ImageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                isPaused = true;
                // Cancelar el temporizador
                isCanceled = true; // Marcar el temporizador como cancelado
                // Speaks the rest prompt followed by the current exercise name.
                if (sharedPref.getBoolean("voz", true)) {
                    ///para hablar/////////
                    String descanso = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(descanso + name);}
                // Ir a la pausa anterior
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Turns off the transition animation, and finish removes this screen from the back
                // stack so back does not return to a stopped exercise.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ImageRight = findViewById(R.id.right);
        // Goes to the same next pause screen as a countdown that ends normally, but announces it
        // and leaves at once.
        ImageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                isPaused = true;
                // Cancelar el temporizador
                isCanceled = true; // Marcar el temporizador como cancelado
                if (sharedPref.getBoolean("voz", true)) {
                ///para hablar/////////
                String descanso = getResources().getString(R.string.pausa);
                String Ejercicio = ejercicioNext;
                ttsManager.initQueue(descanso + Ejercicio);}

                // Ir a la pausa siguiente
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the confirmation dialog and pauses. The dialog does not block, so the pause takes
        // effect while it is on screen.
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Establecer la pausa
                isPaused = true;
            }
        });

        final ImageView shareButton = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through the system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF
                gifImageView.stopAnimation();
                // Establecer la pausa
                isPaused = true;
                // Crear el Intent de compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                // Mostrar el cuadro de diálogo de compartir
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar fills from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);
        // 45 * 1000 = 45000 ms, computed as an int and then widened to long.
        final long totalMillis = duration * 1000;
        // Crear un nuevo objeto CountDownTimer con el tiempo total
        long tiempoRestante = totalMillis;
        // First run of the countdown over the full duration; the continue control rebuilds it with
        // the same logic.
        countDownTimer = new CountDownTimer(tiempoRestante, 100) {
            public void onTick(long millisUntilFinished) {
                // Verificar si el temporizador está en pausa o cancelado
                if (isPaused || isCanceled) {
                    // Detener la cuenta regresiva si está en pausa o cancelado
                    cancel();
                } else {
                    // Actualizar el TextView y el ProgressBar con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante global
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Ejecutar el método onCountdownFinish cuando el temporizador haya finalizado
                onCountdownFinish();
            }
        };

        // Iniciar el CountDownTimer
        countDownTimer.start();
    }


    /**
     * Restarts the GIF each time the screen becomes visible; the timer state is left unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the quit confirmation instead of leaving the screen, and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);

        // Pausar el GIF
        gifImageView.stopAnimation();
        // Establecer la pausa
        isPaused = true;
    }

    /**
     * Builds and shows the quit confirmation inside its constructor, so creating an instance is
     * all that callers do. Its close and continue buttons only dismiss it and leave isPaused true,
     * so the timer stays stopped until the continue control is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled so a pending finish cannot start the next pause
                    // screen. finishAffinity then ends this task's activities before the plan's
                    // overview screen is started.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the countdown ends unpaused. Ticks come every 100 ms, so the last one can leave
     * the bar just above zero, which is why it is set to 0 here. It then plays the whistle and
     * voice prompts according to preferences and moves to the next pause screen without an
     * animation.
     */
    private void onCountdownFinish() {
        //Termino
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String Ejercicio = ejercicioNext;
            ttsManager.initQueue(descanso + Ejercicio);}
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner ad for this screen; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        // Begin loading the banner.
        mBottomBanner.loadAd(adRequest);

        // Set the adListener.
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
     * Resumes the banner's activity when the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer so onFinish cannot start another screen after this one is gone, and
     * releases the banner.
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
