package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for displaying exercise information and handling the timer associated with a specific workout.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Test device ID for ad requests
     */

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * TextView to display the remaining time
     */
    private TextView textView;

    /**
     * Duration of the exercise in seconds
     */
    private int duration;

    /**
     * Progress bar to visually indicate the exercise timer
     */
    private ProgressBar progressBar;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Preferences for the Application
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;


    private GifImageView gifImageView;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;


    /**
     * Initializes the activity.
     *
     * @param savedInstanceState The saved instance state bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog only pauses the timer; resuming is left to the continue
                // button.
                new DialogInfoClases5Nivel1Entreno2(MainActivity1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);

        ImageView ejercicioimage = findViewById(R.id.image);
        ejercicioimage.setImageResource(R.drawable.clases_b_05);
        TextView ejerciciotitulo = findViewById(R.id.titulo);
        ejerciciotitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the exception is swallowed and the view stays empty,
        // while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // These are copies held in local variables so the anonymous listener below can read them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView imageViever = findViewById(R.id.ejer1);
        imageViever.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        ImageView imageView1 = findViewById(R.id.ejer11);
        imageView1.setVisibility(View.GONE);
        ImageView imageView2 = findViewById(R.id.ejer12);
        imageView2.setVisibility(View.GONE);
        ImageView imageView3 = findViewById(R.id.ejer13);
        imageView3.setVisibility(View.GONE);
        ImageView imageView4 = findViewById(R.id.ejer14);
        imageView4.setVisibility(View.GONE);
        ImageView imageView5 = findViewById(R.id.ejer15);
        imageView5.setVisibility(View.GONE);


// Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);
        // Leer la duración del ejercicio
        duration = Integer.parseInt("35");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

// Configurar el botón "Continuar"
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Reanudar la cuenta regresiva desde donde se dejó

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long resumedTime = timeRemaining;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer starts from the last saved tick, so it can lag the displayed
                // time by up to one 100 ms tick; if no tick ever ran, timeRemaining is still 0 and
                // the timer finishes at once, moving on to the rest screen.
                countDownTimer = new CountDownTimer(resumedTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Comprobar si el temporizador está en pausa
                        if (isPaused || isCanceled) {
                            // Cancelar el temporizador
                            this.cancel();
                        } else {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso porcentual
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // This runs only if no tick saw a pause or cancel flag before the countdown
                    // ran out.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Realizar cualquier acción cuando la cuenta regresiva finalice
                        onCountdownFinish();
                    }
                };

                // Iniciar el temporizador
                countDownTimer.start();

                // Leer la preferencia de sonido y reproducir el sonido correspondiente
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // The speech manager is created after the button listeners are set, which is
                    // fine because the buttons can only be tapped after onCreate returns.
                    ttsManager.initQueue(continuar);

                }
            }
        });


        // Obtener una referencia al botón "Pausa"
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Poner la actividad en pausa
                gifImageView.stopAnimation();
                // Reproducir sonido de pausa si la opción está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;

            }
        });
        // Obtener una referencia al botón "Back"
        ImageView backbutton = findViewById(R.id.left);
        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown from inside its constructor, so creating the object is
                // enough to open it.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                // The timer is paused while the dialog is open; dismissing the dialog does not
                // resume it.
                isPaused = true;
            }
        });

        // Obtener una referencia al botón "Next"
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la cuenta regresiva y pasar al descanso

                isPaused = true;
                // Setting cancel as well as pause makes every running timer stop on its next tick,
                // so onCountdownFinish cannot also open the rest screen.
                isCanceled = true;

                // Reproducir sonido de pausa si la opción está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext_1 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext_1);
                }

                // Ir a la actividad de descanso
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                // Unlike onCountdownFinish, this does not finish the activity, so the exercise
                // screen stays in the back stack under the rest screen.
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });



        // Obtener una referencia al botón "Cerrar"
        ImageView cerrarButton = findViewById(R.id.buttonClose);
        cerrarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Poner la actividad en pausa
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Obtener una referencia al botón "Share"
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Poner la actividad en pausa
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear un intent para compartir el contenido
                Intent intent = new Intent(Intent.ACTION_SEND);

                // Especificar el tipo de contenido a compartir (en este caso, texto)
                intent.setType("text/plain");

                // Especificar el contenido a compartir
                String contenido = "https://play.google.com/store/apps/details?id=com.example.trainingapp";
                intent.putExtra(Intent.EXTRA_TEXT, contenido);

                // Abrir el diálogo de opciones para compartir
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // The views and the speech manager are read by the timers and the button handlers, so they
        // must be assigned before either timer starts.
        progressBar = findViewById(R.id.progressBar);
        // Establecer la rotación del progressBar
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        //Init TTS Engine
        ttsManager = new TTSManager();
        ttsManager.init(this);


// Configurar el temporizador de cuenta regresiva
        long tiempoTotal = this.duration * 1000;       // tiempo total en milisegundos
        // This timer starts in onCreate, so textView, progressBar and ttsManager must already be
        // assigned above it, because onTick and onFinish use them.
        countDownTimer = new CountDownTimer(tiempoTotal, 100) {

            public void onTick(long millisUntilFinished) {
                // Comprobar si el temporizador está en pausa
                if (isPaused || isCanceled) {
                    // Cancelar el temporizador
                    this.cancel();
                } else {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso porcentual
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador de cuenta regresiva
        countDownTimer.start();

        // Inicializa el objeto InterstitialAd con el contexto actual
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Establece el ID de la unidad de anuncios
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Comprueba si hay un anuncio cargado
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one is closed, so another ad is ready the
        // next time the user leaves the workout.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Carga un nuevo anuncio cuando se cierra el anterior
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The gif is started again when the activity becomes visible, and this does not resume the
        // countdown.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * Back is caught so the user must confirm leaving through the dialog instead of closing the
     * workout at once.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * This is called when the countdown reaches zero: it resets the bar, plays the whistle if the
     * "pito" preference is on, announces the next exercise if "voz" is on, and replaces this
     * screen with the rest screen.
     */
    private void onCountdownFinish() {

        // Set progress of progress bar to 0
        progressBar.setProgress(0);


        //Play whistle sound if enabled
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        // Leer la preferencia de sonido y reproducir el sonido correspondiente
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext_1 = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext_1);
        }

        //Go to pause countdown main activity
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps a finished exercise screen from staying in the back stack.
        finish();

    }


    /**
     * This method sets up the bottom banner, which resides at the bottom of the screen.
     */
    private void setUpBottomBanner() {

        //Create ad request to load bottom banner
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Load bottom banner with the provided ad request
        mBottomBanner.loadAd(adRequest);

        //Set up banner ad listener
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is assigned in onCreate, so the null checks only matter if onCreate failed
        // before reaching that line.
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


    private void requestNewInterstitial() {
        // Crea una nueva solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Carga el anuncio intersticial
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * This is a confirmation dialog for leaving the routine: the close icon and Continuar only
     * dismiss it, and Salir leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Configura si el cuadro de diálogo es cancelable al hacer clic fuera de él
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Establece el contenido del cuadro de diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtiene una referencia a la imagen de cerrar del cuadro de diálogo
            final ImageView imageView = dialog.findViewById(R.id.buttonCerrar);

            // Obtiene una referencia a los botones Salir y Continuar del cuadro de diálogo
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configura el oyente de clic para el botón de cerrar
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Configura el oyente de clic para el botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Salir clears every activity in the task, then opens the workout overview and
                // shows the interstitial if one is loaded.
                public void onClick(View v) {
                    // Cerrar todas las actividades anteriores
                    dialog.dismiss();
                    finishAffinity();

                    // Volver a la pantalla del entrenamiento
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // This cancel flag makes sure the timer stops on its next tick and
                    // onCountdownFinish never opens the rest screen after leaving.
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
