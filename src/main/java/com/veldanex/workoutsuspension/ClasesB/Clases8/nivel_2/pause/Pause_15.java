package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before an exercise. It counts down a fixed rest time, then opens
 * MainActivity15, announcing the exercise by text-to-speech and a whistle if those are enabled in
 * preferences. Pausing is done with two flags that the timer checks on every tick.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * This id is passed to the ad request as a test device.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID"; //ID Test
    private AdView mBottomBanner;
    private TextView textView;

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    //Detencion de la cuenta atras
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a running timer, in milliseconds. Resuming starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;

    //Nombre del ejercicio para la lectura
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to portrait, so no rotation-driven recreation restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Información del ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown. Only the
                // continuar button restarts the countdown.
                gifImageView.stopAnimation(); //Parar la imagen
                isPaused = true; //Parar la cuenta atras
                new DialogInfoClases8Nivel2(Pause_15.this); //Cuadro de dialogo

            }
        });

        //Información ejercicio 0
        ejercicio0Name = getResources().getString(R.string.trx_01);

        //Información ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final TextView tituloH = findViewById(R.id.titulo);
        tituloH.setText(ejercicioName);

        //Imagen grande GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the GIF asset cannot be loaded, the large image stays empty and the rest screen
            // still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //Color rojo para el icono en el circulo
        final ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red, marking the current position in the row
        // of circles.
        ejercicio10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de la clase
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        //Enlazar layout para ir a Detalle del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //Parar la imagen
                isPaused = true; //Parar la cuenta atras

                //Abrir mediante Intent DetailActivityClases con parametros
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ocultar puntos del 11-15
        final ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        final ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        final ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        final ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        final ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        //Enlazar con Banner. (Es necesario crear el elemento en el archivo xml)
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Se carga el banner
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate); //Mostrar texto "Preparate"

        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //sharedPref hace referencia a las preferencias (sonido, voz, etc.)
        // Rest time in seconds, parsed from text. For example, "50" gives duration 50.
        String timerText = "50";
        duration = Integer.parseInt(timerText); //duration almacena el tiempo de descanso en segundos

        progressBar = findViewById(R.id.progressBar); //progressBar es la barra de progreso
        // Rotating by 180 degrees makes the bar empty in the opposite direction.
        progressBar.setRotation(180); //Modificar el sentido de la barra

        textView = findViewById(R.id.timer); //Cuenta atras para el tiempo de descanso

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // For example, 50 s × 1000 = 50000 ms. duration is an int, so the product is computed in
        // int before widening to long.
        long timerTimeInMillis = duration * 1000; //Tiempo de descanso expresado en milisegundos

        //Inicio de la cuenta atrás
        countDownTimer = new CountDownTimer(timerTimeInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                //Mientras no este pausada ni cancelada se actualiza la cuenta; si no, se detiene
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down. For example, 49950 ms shows "49".
                    long seconds = millisUntilFinished / 1000;

                    //Mostrar segundos restantes de pausa
                    textView.setText(String.valueOf(seconds));
                    // Scales the remaining time to a 0 to 100 bar. With duration 50 the divisor is
                    // 500, so 50000 ms gives 100 and 25000 ms gives 50. This only holds while
                    // duration × 10 is the total time divided by 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); //progressBar es la barra de progreso que se mueve a la misma velocidad que la cuenta atrás

                    // Saved on every running tick, so a resume restarts from at most 100 ms later
                    // than where the countdown stopped.
                    timeRemaining = millisUntilFinished; //Guardamos el tiempo restante para retomarlo si se ha parado manualmente la cuenta atras

                } else {
                    // When either flag is set, this timer stops itself from inside onTick. A
                    // resume always creates a new timer rather than restarting this one.
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) { //Si esta activado el sonido se reproduce
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) { //Si esta activado la voz lee el siguiente ejercicio
                    String sTextSnd = ejercicioName;
                    // Speech is queued before the activity finishes. ttsManager was created with
                    // this activity, so it must still be usable while the screen goes away.
                    ttsManager.initQueue(sTextSnd);
                }

                progressBar.setProgress(0);

                //Lanzar el siguiente ejercicio
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0); //Sin transición
                // finishAffinity clears this task's activities, so Back from MainActivity15 does
                // not return to the rest screen or to earlier ones.
                finishAffinity();
            }

        }.start(); //Iniciar la cuenta atrás

        //Pausar GIF y crear cuadro de dialogo para cerrar rutina (Click en opción) (Click en botón atrás)
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Pause_15 ps = Pause_15.this;
                // The dialog is shown first and the countdown is paused afterwards. Closing it
                // with the X or "continuar" does not resume the countdown, which still needs the
                // continuar button.
                new DialogCerrarRutina(ps);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation(); //Parar GIF
                isPaused = true; //Parar cuenta atrás

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT,sAux) ;
                sendIntent.setType("text/plain");
                // The chooser lets the user pick a target app for the shared text. The countdown
                // stays paused when they come back.
                Intent sendIntentVerify = Intent.createChooser(sendIntent, "Share with");
                startActivity(sendIntentVerify);
            }
        });

        //Continuar con la cuenta atrás
        ImageView continuar = findViewById(R.id.continuar);
        //Con el método setOnClickListener se especifica que ocurrirá al presionar dicho botón mediante el método onClick
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                //Lectura por TTS
                if (sharedPref.getBoolean("voz", true)) { //Si tenemos activada la voz
                    String cadena = getResources().getString(R.string.sn_weiter); //weiter es una cadena de strings
                    ttsManager.initQueue(cadena);
                }

                // Resuming clears both flags before starting the new timer. Otherwise its first
                // tick would see the old flags and cancel at once.
                gifImageView.startAnimation(); //Concretamente iniciar la animación del GIF

                //Se cambia el estado de las booleanas porque se cancela la pausa
                isPaused = false;
                isCanceled = false;

                //Cogemos el tiempo la pausa del ejercicio
                long y = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Implementamos una cuenta atras con el tiempo que nos hemos guardado
                countDownTimer = new CountDownTimer(y, 100) {
                    public void onTick(long millisUntilFinished) {

                        //Mientras no este pausada ni cancelada se actualiza la cuenta; si no, se detiene
                        if (!isPaused && !isCanceled) {

                            //Se añade la cadena
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Uses the same 0 to 100 scaling as the first timer, based on the full
                            // duration rather than y, so the bar carries on from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //Nuevo tiempo modificado para posteriores actualizaciones

                        } else {
                            //HACE ESTO CUANDO SE DETIENE EL CONTADOR POR PULSAR EL BOTON DE PAUSA
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //HACE ESTO DESPUES DE FINALIZAR LA CUENTA ATRAS
                        if (sharedPref.getBoolean("voz", true)) {
                            String sTextSnd = ejercicioName;
                            //AÑADE AL SISTEMA DE TTS EL TEXTO REQUERIDO
                            ttsManager.initQueue(sTextSnd);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer: it opens MainActivity15 and clears the
                        // task.
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start(); //Finalmente iniciar la cuenta
            }
        });

        //Pausar cuenta atras
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation(); //Parar GIF
                // Only pauses. The timer notices the flag on its next tick, within about 100 ms.
                isPaused = true; //Parar cuenta atrás

                //Leer texto por TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }

            }
        });

        //Flecha izquierda, va al ejercicio anterior
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any running timer stops at its next tick, instead of
                // reaching onFinish and opening MainActivity15 after this screen has navigated
                // away.
                isPaused = true;
                isCanceled = true;

                //Leer texto por TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = ejercicio0Name;
                    ttsManager.initQueue(cadena);
                }

                // Goes to the previous exercise with finish(), not finishAffinity(), so older
                // activities in the task remain.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Flecha derecha, va al siguiente ejercicio
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String sTextSnd = ejercicioName;
                    ttsManager.initQueue(sTextSnd);
                }

                // Skips the rest and opens the next exercise directly.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the activity becomes visible again, whatever the countdown
        // state.
        super.onStart();
        //Al iniciarse la actividad, se vuelve a iniciar la animación GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Al pararse la actividad, se para la animación GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); //Pausar GIF del ejercicio
        isPaused = true; //Pausar cuenta atras

    }

    /**
     * Metodo auxiliar para crear la request ad con los dispositivos de test, llamado desde el metodo onCreate */
    private void setUpBottomBanner() {

        //Se crea la request con los dispositivos de test
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest); //Cargar Ad

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}

            public void onAdClosed() {}
        });
    }

    /**
     * Se configura para que cada ad pueda llamar al metodo resume*/
    @Override
    public void onResume() {
        super.onResume();
        // The banner can be null if onCreate did not get far enough to bind it, so each lifecycle
        // forwarder checks for null.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Se configura para que cada ad pueda llamar a pause*/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Se configura para que cada ad pueda llamar a destroy*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            // Destroying the banner releases its resources. It must not be used after this.
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its buttons can set the activity's isCanceled flag and call finish()
     * directly.
     */
    private class DialogCerrarRutina {

        //Diálogo para salir de la rutina
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext); //instanciamos el dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //quitamos el titulo
            dialog.setCancelable(true); //que se pueda cancelar el dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //hacemos transparente el fondo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //establecemos el diseño que vamos a mostrar

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss(); //cerramos el dialogo
                }
            });

            //Salir de la rutina para ir al menu principal de las clases
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view){
                    // Setting isCanceled stops the paused timer for good before the activity
                    // closes, so a resume cannot fire onFinish.
                    isCanceled = true;
                    // finish() only marks this activity to close. The class menu is still started
                    // from this activity's context on the lines below.
                    dialog.dismiss();
                    finish(); //cerrar la activity
                    final Intent intentSalir = new Intent(getApplicationContext(), Clase8ActivityNivel_2.class);
                    startActivity(intentSalir);
                }
            });

            //Continuar la rutina (Cerrar diálogo)
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view){
                    dialog.dismiss(); //cerramos el dialogo
                }
            });

            //Mostrar el diálogo
            dialog.show();
        }
    }
}
