package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private int duration;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private AdView mBottomBanner;


    //GifImageView
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        // boton para iniciar una ventana con la informacion de los ejercicios
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the timer, and it stays paused until the user
                // presses Continue.
                new DialogInfoClases6Nivel1Entreno13(MainActivity6.this);
            }
        });



        // Datos fijos del ejercicio
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory from assets; if it cannot be read the exception is
            // ignored and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        String titulos = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        ImageView ejer6= findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives copies of the fixed exercise data; the timer stays
                // paused until the user presses Continue on return.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // Duración fija del ejercicio en segundos.
        duration = Integer.parseInt("20");

        // Inicializa el banner de la parte inferior de la pantalla
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();



        // Configura el botón "Continuar" para reanudar el temporizador cuando se presiona.
        ImageView CONTINUAR = findViewById(R.id.continuar);
        CONTINUAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled  = false;


                // Obtiene el tiempo restante.
                long timeRemaining = MainActivity6.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crea un nuevo objeto CountDownTimer con el tiempo restante.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si no está pausado ni cancelado, actualiza el texto del temporizador y la barra de progreso.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is the milliseconds per percent of a 100-step bar: with
                            // duration 20, 15000 ms left gives 15000/200 = 75. This assumes the
                            // bar's max is 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante.
                            MainActivity6.this.timeRemaining = millisUntilFinished;
                        }
                        // Si está pausado o cancelado, cancela el temporizador.
                        else {
                            // After cancel() this timer never ticks or finishes again; only the
                            // Continue button brings counting back.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Realiza acciones finales
                        onCountdownFinish();
                    }
                }.start();

                // Si la opción de sonido está activada, inicia un queue de sonido.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });


        // Configura el botón "Pausa" para pausar el temporizador cuando se presiona.
        ImageView PAUSA = findViewById(R.id.pausa);
        PAUSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Si la opción de sonido está activada, inicia un queue de sonido.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Pausa el temporizador.
                isPaused = true;
            }
        });

        // Configura el enlace izquierdo para ir a la pantalla de pausa 6 cuando se presiona.
        ImageView image_left_6 = findViewById(R.id.left);
        image_left_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused makes any timer still running cancel
                // itself on its next tick even after this activity has finished.
                isPaused = true;
                isCanceled = true;
                // Si la opción de sonido está activada, inicia un queue de sonido.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String tit = ejercicioName;
                    // The spoken text is the pause phrase joined directly to the exercise name
                    // with no separator.
                    ttsManager.initQueue(next + tit);
                }
                // Inicia la pantalla de pausa 6.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Cierra la actividad actual.
                finish();
            }
        });

        // Configura el enlace derecho para ir a la pantalla de pausa 7 cuando se presiona.
        ImageView image_right_6 = findViewById(R.id.right);
        image_right_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Si la opción de sonido está activada, inicia un queue de sonido.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String tit = ejercicioNext;
                    // Right goes to Pause_7 with ejercicioNext, the same target and announcement
                    // used when the countdown ends.
                    ttsManager.initQueue(next + tit);
                }

                // Inicia la pantalla de pausa 7.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Cierra la actividad actual.
                finish();
            }
        });



        // Configura el botón "Cerrar" para mostrar un cuadro de diálogo para cerrar la rutina cuando se presiona.
        ImageView BUTTONCERRARRUTINA = findViewById(R.id.buttonClose);
        BUTTONCERRARRUTINA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muestra el cuadro de diálogo para cerrar la rutina.
                MainActivity6.DialogCerrarRutina cuadroDialogo = new MainActivity6.DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                // Pausa el temporizador.
                isPaused = true;
            }
        });


        // Configura el botón "Compartir" para compartir un enlace a la aplicación Workout Suspensión en Google Play cuando se presiona.
        ImageView BUTTONCOMPARTIR = findViewById(R.id.buttonShare);
        BUTTONCOMPARTIR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausa el temporizador.
                isPaused = true;
                // Crea un intento para compartir texto.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Añade el enlace de Google Play para compartir.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Muestra el cuadro de diálogo para seleccionar una aplicación para compartir.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Obtiene una referencia a la barra de progreso.
        progressBar = findViewById(R.id.progressBar);
        // Establece la rotación de la barra de progreso.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        // Inicializa el objeto TTSManager.
        ttsManager = new TTSManager();
        // Created only after the timer and button setup, but used only inside click and finish
        // callbacks, which run after onCreate returns.
        ttsManager.init(this);



        // Calcula la duración en milisegundos.
        long DURATION = duration * 1000;

        // Crea un nuevo objeto CountDownTimer con la duración completa.
        countDownTimer = new CountDownTimer(DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si no está pausado ni cancelado, actualiza el texto del temporizador y la barra de progreso.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scaling as the resumed timer: 20 s gives 200 ms per point, so the bar
                    // runs from 100 down toward 0 as time passes.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante.
                    timeRemaining = millisUntilFinished;
                }
                // Si está pausado o cancelado, cancela el temporizador.
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Realiza acciones finales
                onCountdownFinish();
            }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when returning from the detail or share screens, so the GIF restarts
        // even though the timer stays paused.
        gifImageView.startAnimation();  // iniciar la animación del GIF cuando la actividad se inicia
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();  // detener la animación del GIF cuando la actividad se detiene
    }



    // El método se usa para cerrar la rutina
    @Override public void onBackPressed() {
        // Back never leaves directly; it pauses the timer and asks for confirmation through the
        // close dialog.
        MainActivity6.DialogCerrarRutina cerrarRutina= new MainActivity6.DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Función para fin de contador
    private void onCountdownFinish() {

        // The last tick may leave the bar a little above zero, so it is cleared here.
        progressBar.setProgress(0);


        // Si pito está activado, reproducir pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Si las opciones de sonido están activadas, anuncia la pausa y el siguiente ejercicio.
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String tit = ejercicioNext;
            ttsManager.initQueue(next + tit);
        }

        // Inicia la pantalla de pauseActivities
        Intent intent = new Intent(this, Pause_7.class);
        // A finished countdown always moves on to Pause_7 and closes this screen, whether or not
        // the whistle or voice options are on.
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Cierra la actividad actual.
        finish();
    }


    // las acciones y el comportamiento del banner
    private void setUpBottomBanner() {

        // Requests are built with DEVICE_ID registered as a test device for the ad library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Se ejecuta cuando el banner se ha cargado correctamente
            }

            @Override
            public void onAdClosed() {
                // Se ejecuta cuando el usuario cierra el contenido del banner
            }
        });
    }


    // Se llama al método que reanuda el banner
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate, so these checks only matter if lifecycle calls
        // arrive before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // se llama al método que pausa el banner.
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Se llama al método que destruye el banner
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * An inner class so its buttons can set isCanceled and call finishAffinity on the enclosing
     * activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Crear un nuevo Dialog.
            Dialog dialog = new Dialog(context);

            // Eliminar la barra de título.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable so a touch outside or Back closes only the dialog, leaving the timer
            // paused.
            dialog.setCancelable(true);

            // Establecer el fondo del cuadro de diálogo.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflar el diseño del modal.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtener referencias a los botones en el diseño del cuadro de diálogo.
            ImageView botonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Establecer listeners en los botones.
            botonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer still ticking so it cannot call onCountdownFinish
                    // and open Pause_7 after the user has left.
                    isCanceled = true;
                    // Si se hace clic en el botón salir, terminar todas las actividades y volver a Clase6Nivel1Entreno13.
                    dialog.dismiss();
                    finishAffinity();

                    MainActivity6.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
                }
            });
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Mostrar el cuadro de diálogo.
            dialog.show();
        }
    } // Fin DialogCerrarRutina


}
