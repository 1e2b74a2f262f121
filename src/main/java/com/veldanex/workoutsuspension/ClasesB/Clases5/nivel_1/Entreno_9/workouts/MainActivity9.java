package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen. It shows the exercise GIF and counts down duration seconds with a bar and
 * a label, then opens the rest screen Pause_15. Pause and resume work through two shared flags
 * rather than by stopping the timer directly.
 */
public class MainActivity9 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate, after the click listeners are set. Every use is inside a
     * callback that runs later.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It must be above zero, since the progress step divides by
     * duration * 10.
     */
    private int duration;
    private boolean isPaused = false; // Variable para rastrear si la actividad está pausada o no
    /**
     * Always the most recently started timer. "continuar" replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para rastrear si el temporizador ha sido cancelado
    /**
     * Holds the last millisUntilFinished stored by a running tick. It starts at 0, and only a tick
     * that sees neither flag updates it.
     */
    private long timeRemaining = 0; // Tiempo restante en milisegundos

    private SharedPreferences sharedPref;

    // Declarar variable del AdView
    private AdView mBottomBanner;

    // ID del dispositivo de pruebas para anuncios
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * These hold the texts and asset names for this exercise. ejercicioGif names a file in the
     * assets folder.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Builds the screen and wires every button to the shared isPaused and isCanceled flags. The
     * countdown is started last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is fixed to portrait, so a rotation never recreates the activity and starts a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Obtener referencia a la ImageView desde el layout
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);

        // Establecer OnClickListener para manejar la acción de clic
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Llamar a la clase Dialog pasando el contexto de la actividad MainActivity
                gifImageView.stopAnimation(); // Pausar la animación
                // Opening the info dialog pauses the countdown the same way the pause button does.
                // It stays paused until "continuar" is pressed.
                isPaused = true; // Cambiar el estado de la actividad a pausado
                DialogInfoClases5Nivel1Entreno9 dialog = new DialogInfoClases5Nivel1Entreno9(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07); /*ASOCIAR EJERCICIO*/
        ejercicioGif = "trx_07.gif";
        // This id is passed to the detail screen as the "video" extra.
        ejercicioVideo = "s-ImSgX1Fl4"; /*ASOCIAR ID YOUTUBE*/
        // ejercicioNext is appended to the pause prompt when leaving forward or when the countdown
        // ends.
        ejercicioNext = getResources().getString(R.string.trx_08);

        //ocultar herramienta
        ejer11 = findViewById(R.id.ejer11);
        // This exercise uses only the first tool icons. The slots from ejer11 to ejer15 are
        // removed from the layout entirely rather than left blank.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //imagen de fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);
        // Obtener referencia al TextView desde el layout
        TextView titleText = findViewById(R.id.titulo);
        // Establecer el texto en la TextView
        titleText.setText(ejercicioName);

        // Obtener la referencia al ImageView desde el layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Obtener una referencia al administrador de activos
        AssetManager assetManager = getAssets();

        // Obtener una referencia al InputStream del archivo GIF
        InputStream istr = null;
        try {
            // Cargar el archivo GIF desde el directorio de activos
            istr = assetManager.open(ejercicioGif);

            // Convertir InputStream en byte array
            byte[] bytes = IOUtils.toByteArray(istr);

            // Establecer el GIF en ImageView
            gifImageView.setBytes(bytes);
            // If opening or reading the GIF fails, the screen keeps working with no animation and
            // the countdown still runs.
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }

        //agregar el click para info
        // Variables temporales para almacenar los datos del gif
        final String titulo = ejercicioName;
        // These copies are final so the click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //agregar iconos de ejercicioD
        ImageView ejercicioDet = findViewById(R.id.ejer9);
        // The ejer8 slot shows the tool icon for this exercise.
        ejercicioDet.setImageResource(R.drawable.ic_tool_8);

        // Agregr OnClickListener al layout para iniciar la actividad
        LinearLayout layout = (LinearLayout)
                findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abrir el detalle del ejercicio
                gifImageView.stopAnimation(); // Pausar la animación
                // The detail screen opens on top of this one, so the countdown is paused rather
                // than cancelled and can be resumed on return.
                isPaused = true; // Cambiar el estado de la actividad a pausado
                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                // Pasa los datos del gif en el Intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //LLAMANDO DURACION
        String durationString = "35"; /*ASOCIAR DURACION*/
        // Parsear la duración para obtener el valor
        duration = Integer.parseInt(durationString);

        //LLAMANDO BANNER BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded once, here. onResume, onPause and onDestroy forward the lifecycle
        // to it, and each checks for null.
        setUpBottomBanner();

        //ASOCIAR SIGUIENTE EJERCICIO
        // Boton se pulsa Pulsar en "CONTINUAR"-->action
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is only allowed from a paused state. A tap while the countdown runs, or
                // a second tap after resuming, returns here and never builds a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation(); // Reanudar la animación
                isPaused = false; // Cambiar el estado de la actividad a reanudado
                // Resuming builds a fresh timer from timeRemaining rather than restarting the old
                // one. Both flags must be cleared before it starts, or its first tick would cancel
                // it at once. If no tick has run yet, timeRemaining is still 0 and this timer
                // finishes right away.
                isCanceled = false; // Restaurar el estado de la variable isCanceled

                // After a pause the old timer normally stops itself on its next tick. If
                // "continuar" comes before that tick, clearing isPaused would let the old timer
                // keep going, so it is cancelled here to keep a single timer driving the bar and
                // the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo objeto CountDownTimer con el tiempo restante en milisegundos
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the first countdown. The pause and cancel flags are
                    // shared, so any later pause stops this timer too.
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la actividad está pausada o cancelada antes de actualizar la barra de progreso y el contador
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso según el tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The bar runs on a 0 to 100 scale: dividing the remaining
                            // milliseconds by duration * 10 gives, for a duration of 35, 35000 /
                            // 350 = 100 at the start and 17500 / 350 = 50 halfway. The bar is
                            // rotated 180 degrees, so it empties in the other direction.
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si la actividad está en pausa
                        }
                    }

                    public void onFinish() {
                        // This guard covers a timer that runs out before any tick has seen the
                        // flag. A paused or cancelled countdown never opens the rest screen.
                        if (isPaused || isCanceled) return;
                        // Reaching zero moves on to the rest screen for the next exercise. It goes
                        // through the same path whichever timer got there.
                        onCountdownFinish();
                    }
                }.start();

                // Verificar si las opciones de voz están encendidas
                boolean optionVoz = sharedPref.getBoolean("voz", true);
                // Voice prompts are on unless the "voz" preference has been set to false.
                if (optionVoz) {
                    // Message to speech
                    String contiguar = getResources().getString(R.string.sn_weiter);
                    String message = contiguar;
                    // Speaking goes through ttsManager, which is created later in onCreate. It is
                    // already set by the time any click can happen.
                    ttsManager.initQueue(message);
                }
            }
        });

        //ASOCIAR SIGUIENTE EJERCICIO
        // Boton se pulsa Pulsar en "PAUSA"-->action
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is spoken on every press, even when the countdown is already paused.
                gifImageView.stopAnimation(); // Pausar la animación
                // Verificar si las opciones de voz están encendidas
                boolean optionVoz = sharedPref.getBoolean("voz", true);
                if (optionVoz) {
                    // Message to speech
                    String pauseString = getResources().getString(R.string.sn_pause);
                    String message = pauseString;
                    ttsManager.initQueue(message);
                }
                // This only sets the pause flag. The timer itself stops on its next tick, and
                // "continuar" builds a new one from timeRemaining.
                isPaused = true; // Cambiar el estado de la actividad a pausado
            }
        });

        /* ASOCIAR BOTON PARA REGRESAR AL EJERCICIO ANTERIOR*/
        // Boton se pulsa en "Retroceder"-->action
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Cambiar el estado de la actividad a pausado
                // Both flags are set before leaving. The running timer then cancels on its next
                // tick and never reaches onCountdownFinish, which would open a second rest screen.
                isCanceled = true; // Cambiar el estado a cancelado
                // Verificar si las opciones de voz están encendidas
                boolean optionVoz = sharedPref.getBoolean("voz", true);
                if (optionVoz) {
                    // Message to speech
                    String pausaString = getResources().getString(R.string.pausa);
                    // The spoken prompt is the pause text followed straight away by the exercise
                    // name, with no separator added.
                    String message = pausaString + ejercicioName;
                    ttsManager.initQueue(message);
                }
                // The back arrow goes to the rest screen before this exercise (Pause_9). The
                // forward arrow and the end of the countdown both go to Pause_15.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the rest screen instant.
                MainActivity9.this.overridePendingTransition(0, 0);
                // finish removes this exercise from the back stack, and onDestroy then cancels the
                // countdown.
                finish();
            }
        });

        /* ASOCIAR BOTON PARA SIGUIENTE EJERCICIO*/
        // Boton se pulsa en "Avanzar"-->action
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Cambiar el estado de la actividad a pausado
                // As with the back arrow, cancelling first keeps the old timer from finishing and
                // opening Pause_15 a second time.
                isCanceled = true; // Cambiar el estado a cancelado
                // Verificar si las opciones de voz están encendidas
                boolean optionVoz = sharedPref.getBoolean("voz", true);
                if (optionVoz) {
                    // Message to speech
                    String pausaString = getResources().getString(R.string.pausa);
                    // This is the same prompt as at the end of the countdown, so moving forward
                    // early sounds the same as finishing.
                    String message = pausaString + ejercicioNext;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Obtener referencia a la ImageView desde el layout
        ImageView btnClose = findViewById(R.id.buttonClose);

        // Establecer OnClickListener para manejar la acción de clic
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Llamar a la clase Dialog pasando el contexto de la actividad MainActivity
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation(); // Pausar la animación
                // The close dialog only pauses. Dismissing it does not resume, so the user has to
                // press "continuar".
                isPaused = true; // Cambiar el estado de la actividad a pausado
            }
        });

        // Obtener una referencia al ImageView
        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Establecer el OnClickListener para el botón
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausar la animación
                // Sharing pauses like the dialogs do. Coming back from the chooser does not
                // resume.
                isPaused = true; // Cambiar el estado de la actividad a pausado
                // Ejecutar el intento de compartir cuando se hace clic en el botón
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // The share text goes through a chooser, so the user always picks the target app.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Obtener referencia a la ProgressBar desde el layout
        progressBar = findViewById(R.id.progressBar);
        // Establecer la barra de progreso con una rotación de 180°
        progressBar.setRotation(180);

        // Obtener referencia al TextView desde el layout
        textView = findViewById(R.id.timer);

        // Initializa el manejador de conversión de texto a voz
        ttsManager = new TTSManager();
        // The manager is given this activity as its context.
        ttsManager.init(this);

        // Crear un nuevo objeto CountDownTimer con el tiempo en milisegundos
        long timeInMilli = duration * 1000;
        // This is the main countdown for the exercise. It ticks every 100 ms and starts only after
        // ttsManager, progressBar and textView are assigned, since the tick and finish callbacks
        // use them. A pause does not stop this timer at once. The next tick sees the flag, calls
        // cancel() and leaves timeRemaining at the last value it stored.
        countDownTimer = new CountDownTimer(timeInMilli, 100) {
            public void onTick(long millisUntilFinished) {
                // Verificar si la actividad está pausada o cancelada antes de actualizar la barra de progreso y el contador
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del contador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso según el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // While paused or cancelled the timer stops itself on its first tick. The tick
                    // that sees the flag does not update the display or timeRemaining, so a resume
                    // starts from the last shown value.
                    cancel(); // Cancelar el temporizador si la actividad está en pausa
                }
            }

            public void onFinish() {
                // As in the resume timer, the rest screen opens only when the countdown ends with
                // neither flag set.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Método llamado al comenzar la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop keep the GIF in step with visibility. They do not touch the
        // countdown, which keeps running in the background unless it is paused.
        gifImageView.startAnimation(); // Iniciar la animación
    }

    // Método llamado al detener la actividad
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Pausar la animación
    }

    // Método llamado al hacer clic en el botón de retroceso
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the same confirm-exit dialog as the close button
        // and pauses the countdown while it is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation(); // Pausar la animación
        isPaused = true; // Cambiar el estado de la actividad a pausado
    }

    // Método llamado al finalizar la cuenta regresiva
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);

        // Verificar si el sonido de pitidos está encendido
        boolean pitidos = sharedPref.getBoolean("pito", true);
        // The whistle plays unless the "pito" preference has been set to false.
        if (pitidos) {
            // Reproducir el sonido de finalización de cuenta regresiva
            SoundPool.playWhistle(getApplicationContext());
        }
        // The spoken text matches the forward arrow's prompt: the pause text followed directly by
        // the next exercise name.
        if (sharedPref.getBoolean("voz", true)) {
            String pausaString = getResources().getString(R.string.pausa);
            String message = pausaString + ejercicioNext;
            ttsManager.initQueue(message);
        }
        // Iniciar la actividad de pausa después de la cuenta regresiva
        Intent intent = new Intent(MainActivity9.this, Pause_15.class); //------->CLASE descanso
        // Only a countdown that ends with neither flag set arrives here. The arrows open their
        // rest screens themselves.
        startActivity(intent);
        MainActivity9.this.overridePendingTransition(0, 0);
        finish();
    }

    // Clase interna para mostrar un cuadro de diálogo al intentar cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once. The instance keeps no state, so callers do
         * not need to hold on to it.
         */
        private DialogCerrarRutina(Context context) {
            // Configurar un cuadro de diálogo para confirmar la salida de la rutina
            final Dialog dialog = new Dialog(context);
            // A window feature must be requested before setContentView, so this call has to stay
            // above it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with Back or by tapping outside. Either way the exercise
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the rounded layout of the dialog show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These views come from the dialog's own layout. If any of these ids is missing, the
            // matching setOnClickListener below throws a NullPointerException.
            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el cuadro de diálogo al pulsar el botón de cierre
                    dialog.dismiss();
                }
            });
            // Setting isCanceled stops the countdown on its next tick and keeps its onFinish from
            // opening the rest screen.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir de la rutina al pulsar en "Salir"
                    isCanceled = true; // Cambiar el estado a cancelado
                    dialog.dismiss();
                    // The activities are closed first and the routine screen is started
                    // afterwards, so the new screen is not among those finishAffinity closes.
                    finishAffinity(); // Cerrar todas las actividades de la aplicación
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class);
                    startActivity(intent);
                }
            });
            // Continuar only closes the dialog. The countdown stays paused until the "continuar"
            // button on the screen is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el cuadro de diálogo al pulsar en "Continuar"
                    dialog.dismiss();
                }
            });
            // Mostrar el cuadro de diálogo
            dialog.show();

        }
    }

    // Methods for visibility of banner ads
    private void setUpBottomBanner() {
        // Crea un objeto AdRequest para cargar el anuncio, en este caso hay específico del dispositivo para pruebas
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // This request also registers DEVICE_ID as a test device.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    //Métodos de actividad para AdMob para gestionar su ciclo de vida
    @Override
    public void onResume() {
        super.onResume();
        // The banner is only touched after the null check, since findViewById returns null if the
        // layout has no view with that id.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer that is still running from ticking on the views of a
        // destroyed activity or reaching onCountdownFinish afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
