package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    private long timeRemaining = 0;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //previene que la pantalla rote ( solo vertical).
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView boton_info = findViewById(R.id.buttonInfoClases);
        boton_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // This pauses the countdown while the info dialog is open. The dialog does not
                // resume it, so the user has to press "continuar".
                isPaused = true;

                // mostrar la ventana de diálogo
                DialogInfoClases8Nivel2 dialogInfo = new DialogInfoClases8Nivel2(Pause_6.this);
            }
        });

        //------ DEFINE LOS EJERCICIOS A MOSTRAR -------
        // Establezca el nombre del ejercicio y la ruta del recurso drawable
        // DATOS OBLIGATORIOS
        ejercicio0Name = getResources().getString(R.string.z23); // EJERCICIO PREVIO
        ejercicioName = getResources().getString(R.string.z38); // EJERCICIO ACTUAL

        ejercicioDesc = getResources().getString(R.string.Desc_z38); // DESCRIPCIÓN DEL EJERCICIO ACTUAL
        // DATOS DE IMÁGENES
        ejercicioGif = "z38.gif"; // ARCHIVO GIF DEL EJERCICIO ACTUAL
        ejercicioVideo = "8XToAM3I8YE"; // ID DEL VIDEO DE YOUTUBE

        // Define el nombre del ejercicio
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        // Define la imagen del gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is ignored and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Obteniendo los bytes usando IOUtils
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Establezca un recurso drawable para el ejercicio actual y el color del icono
        ImageView imageViewEjer6 = (ImageView) findViewById(R.id.ejer6);
        imageViewEjer6.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Establezca un recurso de dibujo en la barra de progreso
        ImageView imageViewIcon = findViewById(R.id.image);
        imageViewIcon.setImageResource(R.drawable.clases_07);

        //-----------ENLACES DE ACTIVIDADES---------------

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The countdown pauses before DetailActivityClases opens. Returning to this screen
                // does not resume it automatically.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //-----------------------------------------------------------------------------------

        //--- Texto de preparación ---
        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);

        textViewPausa.setText(R.string.preparate);

        //--- Preferencias de sonido y voz ---
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //--- Duración de la pausa en segundos ---
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //--- Iniciar variable tts ---
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //--- InicCountdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer checks the flags on every 100 ms tick and cancels itself once isPaused
                // or isCanceled is set. timeRemaining therefore holds the last value seen before
                // the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millisUntilFinished / (duration * 10). That puts the bar on a
                    // 0..100 scale, for example 25000 ms of a 50 s pause gives 25000 / 500 = 50.
                    // The bar is rotated 180 degrees, so it drains in the other direction as time
                    // runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // timeRemaining is the only state carried over to a resumed countdown. If it
                    // is not updated here, "continuar" restarts from a stale value.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                //---Si la preferencia de sonido está seleccionada toca el sonido de silbato.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //---Si la preferencia de voz está seleccionada se reproduce el ejercicio por voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                //---Configuración de la barra. Progreso de nuevo.
                progressBar.setProgress(0);

                // When the countdown ends it always moves on to MainActivity6. finishAffinity then
                // clears the whole task, so back navigation does not return to this pause screen.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This uses finishAffinity, while the left and right buttons only call finish.
                // That difference decides whether earlier activities stay on the back stack.
                finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mostrar la ventana de diálogo
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //--- Clic en continuar. Reanuda la cuenta atrás ---
        ImageView launch = findViewById(R.id.continuar);
        launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                //---Si la preferencia de voz está seleccionada se anuncia por voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Resuming clears isCanceled as well as isPaused. A timer that was cancelled by
                // leaving through the dialog can therefore be restarted from here.
                isCanceled = false;
                // reanuda la cuenta atrás con el tiempo restante
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //---Si la preferencia de voz está seleccionada se reproduce el ejercicio por voz.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        //---Configuración de la barra. Progreso de nuevo.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //--- Clic en pausar. Coloca la aplicación en pausa hasta que el usuario presione el botón de continuar
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                //---Si la preferencia de voz está seleccionada se anuncia por voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //--- Clic en início. Comienza el ejercicio anterior ---
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set before navigating, so the running timer cancels on its next
                // tick and does not also fire onFinish and open a second activity.
                isPaused = true;
                isCanceled = true;

                //---Si la preferencia de voz está seleccionada se reproduce el ejercicio por voz.
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise (ejercicio0Name) and opens
                    // MainActivity5. The right button and the timer announce the current exercise
                    // instead.
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //--- Clic en fin. Comienza el siguiente ejercicio ---
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The flags stop the countdown first. Without them the running timer could still
                // finish and start MainActivity6 a second time.
                isPaused = true;
                isCanceled = true;

                //---Si la preferencia de voz está seleccionada se reproduce el ejercicio por voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // ANUNCIO INTERSTICIAL => ACTIVACIÓN
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // ID DEL ANUNCIO INTERSTICIAL
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The return value is not used, so this call has no effect on loading.
        mInterstitialAd.isLoaded();

        // A new interstitial is requested after each one closes, so one is ready the next time the
        // user exits.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // LLAMA AL MÉTODO PARA SOLICITAR UN NUEVO ANUNCIO
                requestNewInterstitial();
            }
        });

        // LLAMA AL MÉTODO PARA SOLICITAR UN NUEVO ANUNCIO
        requestNewInterstitial();
    }

    //--------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //--- Diálogo para "solicitud_cerrar_rutina
    @Override
    public void onBackPressed() {
        // Creating this object shows the close dialog right away. The back key never finishes the
        // activity directly; it only pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // si desea realizar alguna acción una vez que se haya cargado el anuncio, puede agregar
            }

            @Override
            public void onAdClosed() {
                // si desea realizar alguna acción una vez cerrado el anuncio, puede agregar
            }
        });
    }

    // RECICLAR - ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, and the null checks cover lifecycle calls made
        // before that.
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

    // ANUNCIO INTERSTICIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// DISPOSITIVOS DE ENVÍO DE SOLICITUD DE ANUNCIO
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building this object shows the dialog immediately, so the instance does not need to be kept.
     * Closing or continuing only dismisses the dialog and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Deshabilita la necesidad de hacer clic en el botón cancelar para salir.
            dialog.setCancelable(true);
            //--- Creamos un antecedente transparente y ponlo en el diálogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mCerrarSolicitudBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalirSolicitudBtn = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuarSolicitudBtn = (Button) dialog.findViewById(R.id.buttonContinuar);
            //--- Botón de cierre. Para el cuadro de diálogo salga
            mCerrarSolicitudBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); //Cancelar el cuadro de diálogo
                }
            });
            //--- Botón de salida. Para la aplicación regresa a la pantalla de inicio
            mSalirSolicitudBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // finishAffinity runs before startActivity so that the class screen is the
                    // only screen left. The interstitial appears only if it has finished loading.
                    dialog.dismiss();
                    finishAffinity(); // cierra todas las actividades hacia atrás
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
                    mInterstitialAd.show();

                    // isCanceled makes any timer still running cancel on its next tick, so it
                    // cannot open MainActivity6 after the user has left.
                    isCanceled = true;

                }
            });
            //--- Botón continuar. Para el cuadro de diálogo salga
            mContinuarSolicitudBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); //Cancelar el cuadro de diálogo
                }
            });
            dialog.show();
        }
    }

}
