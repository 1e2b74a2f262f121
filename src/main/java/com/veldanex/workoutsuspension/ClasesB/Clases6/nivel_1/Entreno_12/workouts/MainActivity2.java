package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private int duration;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    //PARA COMPARTIR INFO DEL EJECICIO---------------------------//
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//MODO RETRATO
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView view = findViewById(R.id.buttonInfoClases);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//parar el gif
                // Pausing here stops the running countdown on its next tick while the info dialog
                // is open. The continue button restarts it.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(MainActivity2.this);
            }
        });

        ejercicioName = new String(getResources().getString(R.string.trx_15));
        ejercicioDesc = new String(getResources().getString(R.string.trx_15));
        ejercicioGif = new String("trx_15.gif");
        ejercicioVideo = new String("1vX7DHlMyOo");
        ejercicioNext = new String(getResources().getString(R.string.trx_02));


        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_06);

       TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened, the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();//parar el gif
                // Stopped before leaving for the detail screen so the countdown does not finish
                // and jump to the rest screen in the background.
                isPaused = true;
                Intent appInfo = new Intent(MainActivity2.this, DetailActivityClases.class);
                appInfo.putExtra("titulo", titu);
                appInfo.putExtra("desc", des);
                appInfo.putExtra("gif", g);
                appInfo.putExtra("video", v);//mandar a llamar
                startActivity(appInfo);
            }
        });
//---------------------------------------------------------------//
        //Conjunto de reproducir melodia o voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Define el tiempo total del ejercicio
        final String work = "35";//TRABAJO = 35sg
        // duration is in whole seconds. The timers and the progress formula depend on it.
        duration = Integer.parseInt(work);
        //ADS AT BOTTOM
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Obtiene el ID del boton
        ImageView continuar = findViewById(R.id.continuar);
        //Listener que detecta si da click en continuar
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Activa el gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining holds the last tick from a timer that was running. Before any tick
                // it is still 0.
                long adjustedDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from the last saved tick value, and continue
                // cancels the old timer first. Ticks every 100 ms.
                countDownTimer = new CountDownTimer(adjustedDuration, 100) {
                    public void onTick(long milSegundos) {
                        // Pause and cancel are only flags. The running timer notices them on its
                        // next tick, up to 100 ms later, and stops itself there.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf((milSegundos / 1000)));
                            // Ticks carry milliseconds left, so dividing by duration*10 gives a
                            // 0–100 percentage: with duration 35, 35000 / 350 = 100 and 17500 /
                            // 350 = 50.
                            int prog = (int) (milSegundos / (duration * 10));
                            progressBar.setProgress(prog);

                            //Continua el tiempo desde el punto en que se pauso.
                            MainActivity2.this.timeRemaining = milSegundos;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //Verifica el estado de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    //Reproduce la voz con la frase que se le asigna al llamar la variable "safe"
                    ttsManager.initQueue(weiter);
                }

            }
        });
        //Obtine el ID del boton
        ImageView pausa = findViewById(R.id.pausa);
        //Listener espera click del usuario
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausa el gif
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    //Reproduce la voz con la frase que se le asigna al llamar la variable "safe"
                    ttsManager.initQueue(text);
                }
                //Pausa el cronometro
                isPaused = true;

            }
        });

//PANTALLA INTRODUCCION////////////////////////////////////////////////////////////////
        //Obtine el ID del boton
        ImageView left = findViewById(R.id.left);
        //Listener espera click del usuario
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pararlas
                isPaused = true;
                // isCanceled is set along with isPaused, so the timer stops for good before this
                // screen is replaced.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;

                    //Reproduce la voz con la frase que se le asigna al llamar la variable "safe"
                    ttsManager.initQueue(pause + name);
                }
                //Lanzar el nuevo intent
                Intent intentPause = new Intent(MainActivity2.this, Pause_2.class);
                // Zero animations make the switch to the rest screen look instant. finish()
                // removes this exercise from the back stack.
                startActivity(intentPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//EJERCICIO MIENTRAS/////////////////////////////////////////////
        //Obtine el ID del boton
        ImageView right = findViewById(R.id.right);
        //Listener espera click del usuario
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pararlas
                isPaused = true;
                // The forward arrow goes to the same rest screen as the natural end of the
                // countdown, announcing the next exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    //Reproduce la voz con la frase que se le asigna al llamar la variable "safe"
                    ttsManager.initQueue(pause + next);
                }
                //Lanzar el nuevo intent
                Intent intentPause = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intentPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR................................................................//
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();//parar el gif
                isPaused = true;
            }
        });
//BOTON COMPARTIR.........................................//
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//parar el gif
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }

        });

//---------------------------------------------
        //Define la barra de progreso y la gira para que avance en sentido contrario
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar makes it empty in the opposite direction as the percentage falls toward
        // 0.
        progressBar.setRotation(180.0F);
        //Define el texto con el valor de los milisegundos de trabajo
        textView = findViewById(R.id.timer);
        //Inicializa el motor de voz
        ttsManager = new TTSManager();
        // Click listeners run only after onCreate returns, so ttsManager is already set when any
        // of them call initQueue.
        ttsManager.init(this);

        //Define la duracion de nuevo en milisegundos y se encarga de llevar la cuenta regresiva para el ejercicio
        final long mDuration = duration * 1000;
        //Convierte la duracion definida con los milisegundos en tiempo y crea un contador para que va avanzando descendientemente
        countDownTimer = new CountDownTimer(mDuration, 100) {
            //Manda los milisegundos al ejecutarse
            public void onTick(long milSegundos) {
                // Stopping by flag lets pause, the arrows, close and back all halt this timer
                // without holding a reference to it.
                if (isPaused == true || isCanceled == true) {
                    this.cancel();
                } else {
                    //Define el tiempo en milisegundos a segundos dividiendolo en 1000
                    textView.setText(String.valueOf((milSegundos / 1000)));
                    // Same 0–100 percentage as on resume: milliseconds left divided by
                    // duration*10, e.g. 35000 / 350 = 100.
                    int prog = (int) (milSegundos / (duration * 10));
                    progressBar.setProgress(prog);

                    //Continua el tiempo desde el punto en que se pauso.
                    MainActivity2.this.timeRemaining = milSegundos;


                }
            }
            //Ejecuta el metodo onCountdownFinish() el cual se encarga de lanzar el intento al terminar el ejercicio.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the screen becomes visible again, but the countdown stays
        // paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();//parar el gif
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks through the
        // close dialog.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();//parar el gif
        isPaused = true;
    }
    /**
     * Confirmation dialog used by both the close button and back. Dismissing it keeps the exercise
     * paused until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //BOTON CERRAR.................................................//
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //BOTON Salir.........................................................//
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first keeps the countdown from firing onCountdownFinish after the
                    // task is cleared.
                    isCanceled = true;
                    // finishAffinity closes every activity in this task, then the workout's entry
                    // screen is started fresh.
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class);
                    startActivity(i);
                }
            });
            //BOTON CONTINUAR.......................................//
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
     * Shared end of the exercise. It zeros the bar, plays the whistle and voice if the "pito" and
     * "voz" preferences allow (both default to on), then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Verifica si el pito esta activo para reproducirlo
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;

            //Reproduce la voz con la frase que se le asigna al llamar la variable "safe"
            ttsManager.initQueue(pause + next);
        }
        //Cierra esta actividad y lanza el descanso
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * The banner request registers DEVICE_ID as a test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep the ad lifecycle calls from failing if the banner view was not found in
        // the layout.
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
