package com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.pause.Pause_3;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //Declaración de building blocks
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    //Datos ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Datos temporizador
    private int duration;

    //Declaración de shared preferences
    private SharedPreferences sharedPref;

    //Declaración de TTS
    private TTSManager ttsManager = null;

    //Declaración de banderas
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    //Declaración para guardar tiempo restante al presionar pausa
    private long timeRemaining = 0;

    /*****************************************************************************************************************/
    //Obtención del dispositivo
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Declaración de banner
    private AdView mBottomBanner;

    //Declaración de intersticial
    private InterstitialAd mInterstitialAd;

    /******************************************************************************************************************/
    //Inicio del programa
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Cambio de software a orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Inicio de la generación de contenido
        setContentView(R.layout.activity_clase_ejercicio);

        //Cargue de datos descriptivos del ejercicio necesarios

        ejercicioName = getResources().getString(R.string.est_31);
        ejercicioDesc = getResources().getString(R.string.Desc_est_31);
        ejercicioGif = "est_31.gif";
        ejercicioVideo = "Qhm1gwpuJT8";
        ejercicioNext = getResources().getString(R.string.est_64);


        //Generación del espacio para los contadores
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.est_clases_09);

       //Rellenando texto
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargue del gif
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable gif asset is silently ignored; the screen still works without
        // the animation.
        InputStream gifStream = null;
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Botón INFO Envía a una nueva ventana con información:

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej_3 = findViewById(R.id.ejer3);
        ej_3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info screen pauses the countdown through the flag so time does not
                // run out while the user reads.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("video", video);
                intent.putExtra("gif", gif);
                startActivity(intent);
            }
        });

        /*****************************************************************************************/

        //Cargue del sharedpref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Cargue de los datos del temporizador
        String time = "25";
        // The timer length is fixed here in seconds; both the total time and the progress divisor
        // depend on it, so changing it needs no other edit.
        duration = Integer.parseInt(time/*Tiempo en segundos*/);


        //Carge del banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Inicia animación gif
                gifImageView.startAnimation();
                //Atualización de las banderas
                isPaused = false;
                isCanceled = false;

                //Nuevo Timer para que siga desde el punto de pausa
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A 100 ms tick keeps the flag check and the progress bar responsive; the seconds
                // text only changes every tenth tick.
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A pause or exit sets a flag and the next tick, at most 100 ms later,
                        // cancels this instance.
                        if ((isPaused) || (isCanceled)) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining time as a percentage of the full duration: the
                            // divisor is duration * 10 because duration is in seconds and a bar of
                            // 0..100 needs millis / (duration * 1000 / 100). With duration 25,
                            // 12500 ms left gives 12500 / 250 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saving the remaining millis on every tick is what lets the continue
                            // button resume from the pause point instead of restarting the full
                            // duration.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Botón pausa
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para la animación del gif
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Botón regresar al ejercicio previo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Atualización de las banderas
                isPaused = true;
                // Setting isCanceled as well as isPaused lets the running timer cancel itself on
                // its next tick after this activity is finished.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, while moving forward and
                    // finishing announce ejercicioNext.
                    String nextExercise=ejercicioName;
                    ttsManager.initQueue(text+nextExercise);
                }

                //Envío a nueva ventana
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                // Apaga las animaciones de las actividades
                overridePendingTransition(0, 0);

                //Termina el activity actual
                finish();
            }
        });

        // Botón avanzar al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Atualización de las banderas
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextExercise=ejercicioNext;
                    ttsManager.initQueue(text+nextExercise);
                }

                //Envío a nueva ventana
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

                // Apaga las animaciones de las actividades
                overridePendingTransition(0, 0);

                //Termina el activity actual
                finish();
            }
        });

        //Botón cerrar rutina
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity3.this);

                //Para la animación del gif
                gifImageView.stopAnimation();
                //Cambio de la bandera
                isPaused = true;
            }
        });

        // Botón compartir rutina
        ImageView compartirRutina = findViewById(R.id.buttonShare);
        compartirRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Para la animación del gif
                gifImageView.stopAnimation();
                //Cambio de la bandera
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Cargue del progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite side as the remaining
        // percentage falls.
        progressBar.setRotation(180f);

        //Cargue del texto
        textView = findViewById(R.id.timer);

        //Cargue del TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Inicio del Timer
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pause, info, close and the arrow buttons only set flags; this check is what
                // actually stops the countdown, and it must run before timeRemaining is updated so
                // the resume button restarts from the last shown value.
                if ((isPaused) || (isCanceled)) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage rule as the resumed timer: remaining millis divided by
                    // duration * 10, so 25000 ms at the start of a 25-second exercise gives 100
                    // and the bar fills down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        //Generacion de la publicidad intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();


        // After each interstitial closes, a new one is loaded so a later exit can show an ad
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Carga un nuevo intersticial despues de cerrar uno
                requestNewInterstitial();
            }
        });


        // The first interstitial is loaded when the screen opens so it has time to be ready before
        // the user exits.
        requestNewInterstitial();
    }

    /*************************************************************************************************************/
    // Iniciar el gif cuando esta visible la ventana de ejercicios
    @Override
    protected void onStart() {
        super.onStart();
        // The gif follows visibility: it starts when the activity becomes visible and stops in
        // onStop, apart from the pause buttons.
        gifImageView.startAnimation();
    }

    // Detener el gif cuando NO esta visible la ventana de ejercicios
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Acción cuando se preciona el botón atrás
   @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks through the same close dialog and pauses the
        // countdown while it is shown.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        //Para la animación del gif
        gifImageView.stopAnimation();
        //Cambio de la bandera
        isPaused = true;
    }


    //Sonido para la finalización de la cuenta.
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both the whistle and the voice default to on when the preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            //  Starts the sound when the timer hits zero.
            SoundPool.playWhistle(getApplicationContext());
        }


        //Mensaje de voz con pausa y ejercicio a continuar
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextExercise=ejercicioNext;
            ttsManager.initQueue(text+nextExercise);
        }


        //  Volver a la actividad 4.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //Objeto de la función del ventana emergente
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog right away; callers discard the instance and use it
         * only for this side effect.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton de cerrar
            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            //Boton de salir
            Button salir = dialog.findViewById(R.id.buttonSalir);
            //Boton de continuar
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();


                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens the class screen and then shows the interstitial; isCanceled
                    // stops this screen's timer so onCountdownFinish does not later jump to the
                    // next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Continue only closes the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /*************Definición del banner inferior*******************/
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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


    //Limpieza de la publicidad

    @Override
    public void onResume() {
        super.onResume();
        // The banner is only resumed or paused if it was found, keeping these lifecycle calls free
        // of null errors.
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

    /**
     * Releases the banner resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroying the banner on exit releases its resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Generación del intersticial (publicidad)

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
