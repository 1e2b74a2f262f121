package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen with a 40-second countdown. Controls pause it through isPaused and isCanceled,
 * which the running timer reads on each tick. Left goes to Pause_5, while right and the end of the
 * countdown go to Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * True after any control that takes the user away from the countdown. Only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a later onFinish does not start Pause_6.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick, and where Continue resumes from. It is 0 until
     * the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each resume, so it always holds the latest timer for Continue and onDestroy to
     * cancel.
     */
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Establecer la interfaz de usuario desde XML
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            //Boton Normal
            @Override
            public void onClick(View v) {
                // Pausing here stops the running timer on its next tick. The user resumes with the
                // "Continuar" button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // This is the name spoken when the screen moves on to Pause_6.
        ejercicioNext = getResources().getString(R.string.z73);

        // Obtener el objeto ImageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Asignar la imagen utilizando el ID del recurso
        imageView.setImageResource(R.drawable.clases_04);

        // Obtener el objeto TextView
        TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        // Establecer el texto utilizando el string elegido
        tituloTextView.setText(ejercicioName);

        // Obtener el objeto GifImageView directamente
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar GIF desde los activos y mostrarlo en el objeto GifImageView
        try {
            // The GIF is read from assets by file name. If it is missing, the screen keeps working
            // without animation.
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }


        // These final copies let the click listener below pass the current exercise data to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Asigno imagenes
        ImageView ejercicioImg = (ImageView) findViewById(R.id.ejer5);
        ejercicioImg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF, but
        // the timer waits for Continue.
        linearLayout.setOnClickListener(new View.OnClickListener() { //Boton Normal
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //SHARED PREF
// Obtener referencia a SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

// Duración fija (en segundos)
        String durationStr = "40";
        // duration is in seconds. It sets the timer length and the progress divisor, so it must
        // stay above zero or the progress division fails.
        duration = Integer.parseInt(durationStr);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//BOTONES FUNCIONALIDAD
// Botón "Continuar"

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, because closing dialogs or pausing may have left
                // it set.
                isCanceled = false;

                // The countdown resumes from the last value the running timer stored. Until its
                // first tick has run, timeRemaining is still 0.
                long startTime = timeRemaining;

                // A paused timer is never restarted. It cancels itself on its next tick, so each
                // resume builds a fresh timer for the remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For a startTime of 23400 ms the timer shows 23 and the bar 23400 / 400 = 58, the
                // same place where it stopped.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Both flags are read on every tick. Pausing or leaving takes effect
                        // within one 100 ms tick, when the timer cancels itself.
                        if (!isPaused && !isCanceled) {
                            // Actualizar la interfaz de usuario aquí
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, so a resumed countdown carries on
                            // from the same bar position instead of jumping.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacenar tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar la cuenta regresiva
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked again because a flag can be set between the last tick and the
                        // end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Anunciar continuación por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String motivationalMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(motivationalMessage);
                }

            }
        });

// Botón "Pausa"
        ImageView pausarButton = findViewById(R.id.pausa);
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and speaks the prompt. The timer stops on its next tick,
                // and timeRemaining keeps its last running value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String motivationalMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(motivationalMessage);
                }
                isPaused = true;
            }
        });

        // Botón "sig/anterior"
        //Boton Anterior
        ImageView ejAnterior = findViewById(R.id.left);
        ejAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself instead
                // of calling onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String motivationalMessage = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(motivationalMessage + ejercicioNombre);
                }
                // The next screen is opened without an animation, and this one is finished so only
                // one exercise screen stays on the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                //Matar actividad anterior
                finish();
            }
        });

        //Boton Siguiente
        ImageView ejSig = findViewById(R.id.right);
        ejSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String motivationalMessage = getResources().getString(R.string.pausa);
                    // The prompt names the upcoming exercise, matching what onCountdownFinish
                    // announces.
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(motivationalMessage + ejercicioNombre);
                }
                // Next and the end of the countdown both lead to Pause_6 and announce
                // ejercicioNext.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                //Matar actividad anterior
                finish();
            }
        });

        //BOTON CERRAR
        ImageView buttonAtras = (ImageView) findViewById(R.id.buttonClose);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            //Boton Normal
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance does not
                // need to be kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            //Boton Normal
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown, and it stays paused after returning from the
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                // Crea un intent con la acción de enviar
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // Agrega el texto a compartir (por ejemplo, una URL)
                String TextoCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, TextoCompartir);

                // Genera un intent para elegir la aplicación
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");

                // Inicia el intent
                startActivity(shareIntent);
            }
        });

        // AGREGADA CLASE PROGRESS BAR
        progressBar = findViewById(R.id.progressBar); // asignamos nuestro progressbar a una variable
        // The bar is rotated 180 degrees so it shrinks from the opposite side as the remaining
        // time drops.
        progressBar.setRotation(180); // invertimos su rotacion
        textView = findViewById(R.id.timer);
        // Created after the listeners are set but before onCreate returns, so no tap can reach the
        // listeners' unchecked ttsManager calls first.
        ttsManager = new TTSManager();

        ttsManager.init(MainActivity5.this);

        // Establecer duración en milisegundos
        long durationInMillis = duration * 1000; // Convertir segundos a milisegundos
        // The timer starts only after progressBar, textView and ttsManager are assigned above,
        // because onTick and onFinish use them.
        countDownTimer = new CountDownTimer(durationInMillis, 100) { //Descuenta por milisegundos segun el tiempo indicado
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz de usuario aquí
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //asignar a la variable progress nuestra regla de tres simples:
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    // Progress runs from 40000 / 400 = 100 at the start down to 0, so the bar's
                    // maximum must be 100. With 20000 ms left it shows 50.
                    progressBar.setProgress(progress); // asignamos su progreso
                    // Almacenar tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar la cuenta regresiva
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Checked again because a flag can be set after the last tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación del GifImageView
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detén la animación del GifImageView cuando la actividad ya no está visible
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes this screen directly. It always goes through the
     * close dialog.
     */
    @Override
    public void onBackPressed() {
        // Muestra un diálogo de confirmación cuando se presiona el botón de retroceso
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reaching zero follows the same path as the "next" button: it clears the bar, plays the
     * optional whistle and voice prompt, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        // The bar is emptied here instead of relying on the last tick's value.
        progressBar.setProgress(0);
        //SOUND POOL
        if (sharedPref.getBoolean("pito",true)) {
            // The "pito" preference defaults to true, so the whistle plays until it is turned off.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String motivationalMessage = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(motivationalMessage + ejercicioNombre);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        //Matar actividad anterior
        finish();
    }

    /**
     * The dialog works on the outer activity's flags and can end the whole task.
     */
    private class DialogCerrarRutina {
        /**
         * Clase que genera un dialogo con botones que al hacer click o bien cierran la rutina, o cierran el dialogo actual
         * Las siguientes funciones crean el dialogo y le asignan logicas a cada boton del dialogo
         **/
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            // Removes the title bar so only the dialog layout is shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog only closes it. The timer stays paused until "Continuar" is
            // pressed.
            dialog.setCancelable(true);
            // The window background is transparent, so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(com.veldanex.workoutsuspension.R.layout.cuadro_dialogo_cerrar_rutina);
            //Si cancela el dialogo
            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                /**
                 * Este botón simplemente cierra el dialogo y no realiza ninguna acción.
                 **/
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The countdown stays paused.
                    dialog.dismiss();
                }
            });

// Salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the timer on its next tick, so it cannot start
                    // Pause_6 after the user has left.
                    isCanceled = true;
                    // finishAffinity closes every activity in this task first, and then the plan
                    // screen opens as a new start.
                    dialog.dismiss();
                    finishAffinity();

                    // Inicia la siguiente actividad
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class);
                    startActivity(intent);
                }
            });

// Continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The timer resumes only through the "Continuar"
                    // button on the screen.
                    dialog.dismiss();
                }
            });

            //Muestra en pantalla el dialogo
            dialog.show();
        }
    }

    //Configuracion ADMOB
    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not affect the countdown.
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
        // The banner is checked for null because these lifecycle calls must not fail if the view
        // was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest timer is held. Earlier ones were cancelled by Continue, or stopped
        // themselves on a paused tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
