package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z47);
        ejercicioDesc = getResources().getString(R.string.Desc_z47);
        ejercicioGif = "z47.gif";
        ejercicioVideo = "D7rwphgy1kY";
        ejercicioNext = getResources().getString(R.string.z70);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01); // Aquí puedes cambiar la imagen que se muestra en la vista de imagen

        // Actualiza el texto del TextView con el nombre del ejercicio
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Carga el archivo GIF desde la carpeta assets utilizando el nombre de archivo ejercicioGif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the view stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede cargar, se ignora el error
        }

        // Final copies so the anonymous click listener below can read them.
        final String titulo = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;


        ImageView equipment = findViewById(R.id.ejer14);

        equipment.setImageResource(R.drawable.ic_tool_8);







        // Obtiene el botón "info" y establece un listener para mostrar la actividad de detalle
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the timer; it resumes only from the continue
                // button.
                gifImageView.stopAnimation(); // Detiene la animación del GIF
                isPaused = true; // Pausa el temporizador

                // Crea un Intent para iniciar la actividad DetailActivityClases y pasa los datos necesarios
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent); // Inicia la actividad DetailActivityClases
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Obtiene las preferencias compartidas

        // Duración fija del temporizador en segundos
        duration = Integer.parseInt(String.valueOf("40"));

        // Obtiene el botón "buttonInfoClases" y establece un listener para mostrar información adicional
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detiene la animación del GIF
                isPaused = true; // Pausa el temporizador

                DialogInfoClasesM4NoEquip dialogoInfo = new DialogInfoClasesM4NoEquip(MainActivity14.this); // Muestra un cuadro de diálogo con información acerca del ejercicio
            }
        });


        // Obtenemos la referencia al objeto AdView del layout
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Configuramos el AdView con un objeto Ad
        setUpBottomBanner();

        // Obtiene el botón "continuar" y establece un listener para reanudar el temporizador
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation(); // Inicia la animación del GIF
                isPaused = false; // Reanuda el temporizador
                isCanceled = false; // Establece isCanceled en falso
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // Crea un temporizador con el tiempo restante y un intervalo de 100 ms
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemainingMillis) {
                        // Any pause, cancel or page change ends this timer too, so only one timer
                        // keeps updating the views.
                        if (isPaused || isCanceled) {
                            cancel(); // Cancela el temporizador si está en pausa o cancelado
                        } else {
                            textView.setText(String.valueOf(timeRemainingMillis / 1000)); // Actualiza el texto del temporizador

                            // Progress is the remaining time as a share of the full duration: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 0 ms gives 0. Duration must not be zero here.
                            int progress = (int) (timeRemainingMillis / (duration * 10)); // Calcula el progreso actual

                            progressBar.setProgress(progress); // Actualiza el valor de la barra de progreso del temporizador

                            timeRemaining = timeRemainingMillis; // Actualiza el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Ejecuta el método onCountdownFinish() al finalizar el temporizador
                    }
                }.start();

                // Si la opción "voz" está habilitada en las preferencias, muestra un mensaje de voz "Weiter" (continuar)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Obtiene la referencia al botón de pausa
        ImageView pauseButton = findViewById(R.id.pausa);
        // Establece un OnClickListener para el botón de pausa
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detiene la animación del gifImageView
                gifImageView.stopAnimation();

                // Si la opción "voz" está habilitada en las preferencias, muestra un mensaje de voz "Pausa"
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set, and the timer stops on its next tick. timeRemaining keeps
                // the value that the continue button resumes from.
                isPaused = true;
            }
        });


        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick before the
                // previous page opens.
                isPaused = true;
                isCanceled = true;

                // Si la opción "voz" está habilitada en las preferencias, muestra un mensaje de voz "pausa"
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }

                // Goes back to the pause screen of the previous exercise. finish() keeps this
                // screen off the back stack, and the transition is turned off so the change is
                // instant.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the running timer the same way as the left button, then jumps ahead just
                // as if the countdown had ended.
                isPaused = true;
                isCanceled = true;

                // Si la opción "voz" está habilitada en las preferencias, muestra un mensaje de voz "pausa"
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                // Elimina la transición al mover entre paginas
                overridePendingTransition(0, 0);
                // Termina la clase anterior para que no se acumulen
                finish();
            }
        });





        // Encuentra el objeto ImageView con el ID "buttonClose" en el archivo de diseño y se establece un objeto OnClickListener en él
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            // Cuando se hace clic en el botón, se crea un objeto Dialog y se muestra al usuario
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the timer, because the chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Obtiene la referencia al ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Establece el valor de rotación del ProgressBar a 180 grados
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The voice manager is created here, after the listeners are set, because the listeners
        // only run on later clicks and by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crea un temporizador con intervalos de 100 milisegundos
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel does not stop the timer at once; it stops itself on its next
                // tick, up to 100 ms later. Since cancel() skips onFinish(), a paused timer never
                // moves to the next exercise.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as the resumed timer: remaining milliseconds divided by duration
                    // times 10, so the value falls from 100 at the start to 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Holds the last value shown, so the continue button resumes from here instead
                    // of from the full duration.
                    timeRemaining = millisUntilFinished;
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
        super.onStart();
        // The GIF starts again whenever the screen returns to view, even if the timer is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    // Método que se ejecuta cuando el usuario presiona el botón "atrás" en el dispositivo
    @Override
    public void onBackPressed() {
        // Crea una instancia de DialogCerrarRutina y muestra un cuadro de diálogo
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); // Detiene la animación del gif
        isPaused = true; // Pausa la reproducción
    }



    // Método que se ejecuta cuando el temporizador se detiene
    private void onCountdownFinish() {
        // Establece el progreso en cero
        progressBar.setProgress(0);

        // Si la preferencia "pito" está activada, reproduce un sonido de pitido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Si la preferencia "voz" está activada, reproduce un mensaje de voz usando TTS
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String text = text1 + text2;
            ttsManager.initQueue(text);
        }

        // Inicia el siguiente ejercicio con un intent
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        // Elimina la transición al mover entre paginas
        overridePendingTransition(0, 0);
        // Termina la clase anterior para que no se acumulen
        finish();
    }


    /**
     * A banner ad is requested once, when the screen is created; pause, resume and destroy below
     * keep it in step with the activity lifecycle.
     */
    private void setUpBottomBanner() {
        // Creamos un objeto AdRequest para cargar el anuncio
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Cargamos el AdView con el objeto AdRequest
        mBottomBanner.loadAd(adRequest);
        // Agregamos un Listener para saber cuando se carga el anuncio completamente
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Anuncio cerrado
            }

            @Override
            public void onAdLoaded() {
                // Anuncio cargado
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reanudamos el AdView cuando el activity se reanuda
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausamos el AdView cuando el activity se pausa
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destruimos el AdView cuando el activity se destruye
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Building this object shows the close dialog at once; the instance itself is not used
     * afterwards.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by tapping outside it, which works like the close and
            // continue buttons: the timer stays paused until the continue button on the main
            // screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick (View view){
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick (View view){
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            // Only closes the dialog; the countdown resumes only from the continue button on the
            // main screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick (View view){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
