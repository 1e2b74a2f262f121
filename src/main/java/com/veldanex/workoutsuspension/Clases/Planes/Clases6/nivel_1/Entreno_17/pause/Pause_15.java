package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise named by ejercicioName; when its countdown ends it opens
 * MainActivity15, and the left button returns to MainActivity9.
 */
public class Pause_15 extends AppCompatActivity {
    //Declaración de las variables para el Timer
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    //Declaración variables Text to Speech
    private TTSManager ttsManager =null;

    //Declaración para el gifImageView
    private GifImageView gifImageView;

    /**
     * isPaused and isCanceled are shared by every timer this screen starts; a tick that sees
     * either one set cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Last millisecond value seen by a running timer, used as the starting length when the
     * continue button builds a new timer.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    //Declaración para el Anuncio
    private AdView mBottomBanner;//anuncio inferior

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name, ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Establece la Orientaión de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Muestra el contenido del layout
        setContentView(R.layout.activity_clase_ejercicio);

        //Establecemos el dialogo de información
        ImageView buttonIngo = findViewById(R.id.buttonInfoClases);
        buttonIngo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno17(Pause_15.this );

            }
        });

        // ejercicio0Name is announced when going back, ejercicioName when moving forward or when
        // the rest ends.
        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        //Ledes para los ejercicios
        ejer11 = findViewById(R.id.ejer11);
        // Only the exercise markers up to 10 stay visible, matching the ten exercises of this
        // plan.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Muestra el nombre del ejercicio
        TextView show_title = findViewById(R.id.titulo);
        show_title.setText(ejercicioName);

        //Establecemos la variable del gifImageView
        gifImageView = findViewById(R.id.gifImageView);

        //Leemos el archivo gif desde assets
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Marker 10 is tinted to show the current position in the plan.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        
        //Muestra la imagen en la cabecera
        ImageView head = findViewById(R.id.image);
        head.setImageResource(R.drawable.clases_06);

        //Envia los datos necesarios para mostrar la descripción del ejercicio y el gif del mismo ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Button info
        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Get the data into DetailActivity
                Intent newintent = new Intent(Pause_15.this, DetailActivityClases.class);
                newintent.putExtra("titulo", titulo);
                newintent.putExtra("desc", desc);
                newintent.putExtra("gif", gif);
                newintent.putExtra("video", video);
                startActivity(newintent);
            }
        });


        //Anuncio mostrado en la parte inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto del inicio del ejercicio
        TextView aviso = findViewById(R.id.textPausa);
        aviso.setText(R.string.preparate);

        //Establece las preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Establece la duración del ejercicio
        duration = Integer.parseInt(String.valueOf("40"));

        //Recibe el progressBar y lo rota a su posición
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty towards the opposite side as the
        // countdown runs.
        progressBar.setRotation(180);

        //Recibe el número del valor de los segundos en el Textview
        textView = findViewById(R.id.timer);

        //Inicia el método Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear y contar Timer
        int durationMillis = duration * 1000;

        // Ticks every 100 ms so the seconds label and bar update smoothly; the first timer runs
        // for 40 * 1000 = 40000 ms.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progressBar (progressBar se enrolla)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualiza el tiempo
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el timer si se ha pausado o cancelado el ejercicio
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to on when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    //Sonido de pitido al terminar el trabajo
                    SoundPool.playWhistle(getApplicationContext()); //Start Pitido
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Use the TextToSpeech object to speak the text
                    ttsManager.initQueue(text);
                }
                // Reset the progress bar
                progressBar.setProgress(0);
                //Create the intent
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                //Start the new activity
                startActivity(intent);
                // Passing 0, 0 removes the transition animation so the move to the exercise screen
                // looks seamless.
                overridePendingTransition(0, 0);
                // Cerrar todas las actividades y terminar el activity
                finishAffinity();
            }
        }.start();

        //Abre el diálogo cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here freezes the countdown while the close dialog is open; if the dialog
                // is dismissed, only the continue button restarts the timer.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir el enlace de la aplicación
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //Establecemos el botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Use the TextToSpeech object to speak the text
                    ttsManager.initQueue(text);
                }

                // Reanudar el gif y poner isPaused a false
                gifImageView.startAnimation();
                // Both flags are cleared before starting the new timer so its first tick does not
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; the old timer already stopped itself on its
                // first tick after the pause.
                long remaining = Pause_15.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeated presses of continue without a pause in between start more timers
                // running side by side, each updating the same views.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza el progressBar (progressBar se enrolla)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el timer si se ha pausado o cancelado el ejercicio
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            // Use the TextToSpeech object to speak the text
                            ttsManager.initQueue(text);
                        }

                        // Reset the progress bar
                        progressBar.setProgress(0);

                        //Create the intent
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        //Start the new activity
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // Cerrar todas las actividades y terminar la actividad actual
                        finishAffinity();
                        }
                }.start();
            }
        });

        //Establecemos el botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not stopped here directly; its next tick sees isPaused and cancels
                // it, keeping timeRemaining at the last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    // Use the TextToSpeech object to speak the text
                    ttsManager.initQueue(text);
                }
            }
        });

        //Establecemos el botón anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled ensures the running timer cancels itself and never opens the
                // next screen after this one finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    // Use the TextToSpeech object to speak the text
                    ttsManager.initQueue(text);
                }
                //Create the intent
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                //Start the new activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish only closes this screen, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });

        //Establecemos el botón siguiente
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Use the TextToSpeech object to speak the text
                    ttsManager.initQueue(text);
                }
                //Create the intent
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                //Start the new activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Iniciamos el gifimageview
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Detenemos el gifimageview
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        // Create and show the dialog
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogo cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first keeps the paused timer from continuing if it ticks again
                    // before the activity is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class);
                    startActivity(intent);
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
     * The request is tagged with DEVICE_ID through addTestDevice.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard lifecycle calls made when the banner was never found in the
        // layout.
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
