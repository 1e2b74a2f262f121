package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of the workout. A 40-second countdown starts at once. When it ends, or the
 * right button is pressed, Pause_4 replaces this screen; the left button replaces it with Pause_3.
 */
public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Used only in setUpBottomBanner, to mark ad requests from that device as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read on every tick. If either is true, the running timer cancels
     * itself and onFinish returns without moving on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last unpaused tick. It is 0 until the first tick, so a resume
     * before then finishes at once and opens Pause_4.
     */
    private long timeRemaining = 0;
    private int duration;
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
   //Bloquear la orientación de la pantalla
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Stopping the gif and setting isPaused halts the countdown while the info dialog is
            // open; the continue button resumes it.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel2Entreno12(MainActivity3.this);
        }
    });

    // Rellenar los datos del ejercicio
    ejercicioName = getResources().getString(R.string.z78);
    ejercicioDesc = getResources().getString(R.string.Desc_z78);
    ejercicioGif = "z78.gif";
    ejercicioVideo = "P4JLDGwpY1w";
    ejercicioNext = getResources().getString(R.string.z01);

    // Actualizar la imagen
    ImageView imagen = findViewById(R.id.image);
    imagen.setImageResource(R.drawable.clases_05);

    // Actualizar el título del ejercicio
    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
        // The gif is read from assets by name; if it cannot be opened the view is left empty and
        // the exercise still runs.
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {
    }

    // The info listener below captures these copies. They are never reassigned, so the anonymous
    // class can read them.
    String titulo_ejer= ejercicioName;
    String desc_ejer= ejercicioDesc;
    String gif_ejer= ejercicioGif;
    String video_ejer= ejercicioVideo;

    ImageView ejer3= findViewById(R.id.ejer3);
    ejer3.setImageResource(R.drawable.ic_tool_8);

    LinearLayout buttonInfoEjercicio = findViewById(R.id.info);
    buttonInfoEjercicio.setOnClickListener (new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // The timer is paused before the detail screen opens so the exercise time does not run
            // out in the background.
            isPaused = true;
            // The detail screen receives the same name, description, gif file and video id used by
            // this exercise.
            Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
            intent.putExtra("titulo", titulo_ejer);
            intent.putExtra("desc", desc_ejer);
            intent.putExtra("gif", gif_ejer);
            intent.putExtra("video", video_ejer);
            startActivity(intent);
        }

    });

    // The "voz" and "pito" settings are read from the default preferences each time a cue plays,
    // so a change applies to the next cue.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Countdown length in seconds; every progress and time calculation below depends on this
    // value.
    duration = Integer.parseInt("40");

    // Código de la publicidad
    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    //BOTON CONTINUAR
    ImageView button_continuar = findViewById(R.id.continuar);
    button_continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Continuar only acts while paused, so pressing it during a running countdown never
            // starts a second timer.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            // Clearing isCanceled too is required. Otherwise the new timer would cancel itself on
            // its first tick.
            isCanceled = false;
            // Reanudar la cuenta regresiva desde el tiempo restante
            long millisUntilFinished;
            // timeRemaining is only written by onTick, so it holds the value of the last tick
            // before the pause.
            millisUntilFinished = timeRemaining;

            if (countDownTimer != null) {
                // The old timer is cancelled directly in case it has not yet reached the tick on
                // which it would cancel itself.
                countDownTimer.cancel();
            }
            // Each resume starts a fresh timer from the saved remaining time, because a cancelled
            // timer is not restarted.
            countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // This resumed timer follows the same rule as the first one, so pausing again
                    // keeps timeRemaining for the next resume.
                    if (!isPaused && !isCanceled) {
                        // Actualizar la vista del temporizador
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Actualizar el progreso de la barra
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // With duration 40 the scale is ms / 400. 40000 ms gives 100, 20000 ms
                        // gives 50, and anything under 400 ms gives 0.
                        progressBar.setProgress(progress);
                        // Guardar el tiempo restante en la variable
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Only a countdown that runs out unpaused moves on to Pause_4.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

            // Reproducir el audio del ejercicio solo si el sonido de las voces está activado
            if (sharedPref.getBoolean("voz", true)) {
                // The voice cue plays only on resume, after the timer is started.
                String textSnWeiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textSnWeiter);
            }
         }
    });

    //BOTON DE PAUSA
    ImageView pausa = findViewById(R.id.pausa);
    // Pausa does not check isPaused, so each press speaks the pause cue again. The timer stops on
    // its next tick, within 100 ms.
    pausa.setOnClickListener( new View.OnClickListener() {
        public void onClick(View v) {
            // Detener el GifImageView
            gifImageView.stopAnimation();

            // Reproducir el audio solo si el sonido de las voces está activado
           if (sharedPref.getBoolean("voz", true)) {
                String textSnPause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textSnPause);
            }

            // Cambiar el estado de isPaused a true para pausar
            isPaused = true; }
    });

    //BOTONES DE PAUSA RAPIDA
    ImageView PausaRapida_left = findViewById(R.id.left);
        PausaRapida_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer on its next tick, so it cannot reach onFinish
                // and open a pause screen a second time after this screen has moved on.
                isCanceled = true;
                // Ir al ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    // Going back speaks the current exercise name. Going forward and the natural
                    // end speak ejercicioNext instead.
                    ttsManager.initQueue(textoPausa + ejercicioName);
                }
                // The left button goes to Pause_3 and the right button and the natural end go to
                // Pause_4; finish removes this screen so back does not return to a stopped
                // exercise.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // A zero animation makes the jump to the pause screen look like part of the same
                // workout flow.
                overridePendingTransition(0, 0);
                finish();

            } });

    ImageView PausaRapida_right = findViewById(R.id.right);
        PausaRapida_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This works like the left button, but it moves ahead to Pause_4 and announces the
                // next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausa + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); } });

    //BOTON DE CERRAR RUTINA
    ImageView cerrarRutina = findViewById(R.id.buttonClose);
    cerrarRutina.setOnClickListener( new View.OnClickListener() {
        public void onClick(View v)
        {
            // The dialog only pauses the exercise; staying means pressing continue to start the
            // timer again.
            new DialogCerrarRutina(MainActivity3.this);
            // Detener el GifImageView
            gifImageView.stopAnimation();
            // Cambiar el estado de isPaused a true para pausar
            isPaused = true; }
    });

    //BOTON COMPARTIR
    ImageView compartir = findViewById(R.id.buttonShare);
    compartir.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Detener el GifImageView
            gifImageView.stopAnimation();
            // Cambiar el estado de isPaused a true para pausar
            isPaused = true;
            // Plain-text share of the app's store link. The chooser lets the user pick the target
            // app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(intent, "Share with"));
        }});

    // Inicializar las vistas
    progressBar = findViewById(R.id.progressBar);
    // Rotating the bar 180 degrees makes it empty from the opposite side as the progress falls.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // Establecer el tiempo de cuenta regresiva en milisegundos
    long millisUntilFinished;
    // 40 seconds becomes 40000 ms. This must run after progressBar and textView are assigned,
    // since the first tick writes to both.
    millisUntilFinished = duration * 1000;

    // The first countdown starts here in onCreate, not in onStart, so it runs from the moment the
    // screen is created.
    countDownTimer = new  CountDownTimer(millisUntilFinished, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Pausing never stops a timer directly; it stops itself on the next tick after isPaused
            // or isCanceled turns true, at most 100 ms later, and timeRemaining keeps the last
            // value shown.
            if(!isPaused && !isCanceled) {
                // Actualizar la vista del temporizador
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Actualizar el progreso de la barra
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Guardar el tiempo restante en la variable
                timeRemaining = millisUntilFinished;
            } else {
                // Cancelar el contador cuando está pausado o cancelado
                cancel();
            }
        }

        @Override
        public void onFinish() {
            if (isPaused || isCanceled) return;
            onCountdownFinish();
        }
    }.start();
   }

    @Override
    protected void onStart() {
        // Returning restarts the animation but leaves isPaused unchanged, so a paused countdown
        // stays paused until Continuar is pressed.
        super.onStart();
        // Iniciar la animación del GifImageView
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GifImageView
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new DialogCerrarRutina(MainActivity3.this);
        // Detener el GifImageView
        gifImageView.stopAnimation();
        // Cambiar el estado de isPaused a true para pausar
        isPaused = true;
    }


    /**
     * Confirmation shown by the close button and by back. Dismissing it keeps the exercise paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            // Crear fondo transparente del dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Instanciar los botones del dialog
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button contin = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss the dialog, so the workout remains paused.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first keeps the timer from finishing and starting Pause_4 while
                    // the app returns to the plan screen.
                    isCanceled = true;
                    // finishAffinity clears this task's activities, so the plan screen opened next
                    // is the only one left and back leaves it.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class);
                    startActivity(intent);

                }
            });
            contin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //FIN DIALOGO   BOTON CERRAR

    private void onCountdownFinish() {
        progressBar.setProgress(0); // Poner el progreso de la barra a 0
        // Reproducir el pitido solo si el sonido del pito está activado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Reproducir el audio solo si el sonido de las voces está activado
        if (sharedPref.getBoolean("voz", true)) {
            String textPause = getResources().getString(R.string.pausa);
            // The spoken text is the pause phrase followed directly by the next exercise name,
            // with no separator added here.
            ttsManager.initQueue(textPause + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the device registered with DEVICE_ID are served test ads.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is guarded against null in every lifecycle callback.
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
        // countDownTimer holds only the latest timer. Older ones either cancelled themselves or
        // were cancelled by Continuar, so cancelling this one ends the countdown along with the
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
