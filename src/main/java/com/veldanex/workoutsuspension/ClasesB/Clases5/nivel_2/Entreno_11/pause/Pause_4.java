package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It counts down `duration` seconds, then opens
 * MainActivity4. The arrows skip straight to MainActivity3 or MainActivity4, and the dialog can
 * leave the routine for Clase5Nivel2Entreno11.
 */
public class Pause_4 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private CountDownTimer countDownTimer;
    private boolean isPaused = false;
    private boolean isCanceled = false; // Controla si el temporizador se debe cancelar
    private long timeRemaining = 0; // Almacena el tiempo restante

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


                // The screen is locked to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Detener el gif
            gifImageView.stopAnimation();
            // Establecer la variable isPaused en true
            isPaused = true;
            // Muestra el diálogo
            new DialogInfoClases5Nivel2Entreno11(Pause_4.this);
        }
    });

        // Nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_03);

        // Datos del ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";

        // Asignar el nombre del ejercicio al TextView titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Mostrar imagen GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen carries on without an animation. The
        // stopAnimation and startAnimation calls elsewhere then act on an empty view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF si el asset no se puede leer
        }

        // Agregar icono ejercicio
        ImageView mImageView = findViewById(R.id.ejer4);
        mImageView.setImageResource(R.drawable.ic_ejercicios);
        mImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Agregar imagen del ejercicio
        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_b_05);

        // Agregar onclick
        final String titulo_p = ejercicioName;
        final String desc_p = ejercicioDesc;
        final String gif_p = ejercicioGif;
        final String video_p = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener el gif
                gifImageView.stopAnimation();
                // Establecer la variable isPaused en true
                isPaused = true;
                // Mostrar el detalle del ejercicio
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_p);
                intent.putExtra("desc", desc_p);
                intent.putExtra("gif", gif_p);
                intent.putExtra("video", video_p);
                startActivity(intent);
            }
        });

        // Mostrar banner en la parte inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Asignar texto PREPARATE al TextView textPausa
        final TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        //Obtén la instancia de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración o tiempo de pausa
        duration = Integer.parseInt("40");

        // Barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite end as the progress value falls
        // toward 0.
        progressBar.setRotation(180);

        // Inicializa el TextView
        textView = findViewById(R.id.timer);
        // Inicializa el TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Inicia el temporizador
        final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(duration * 1000, 100);
        myCountDownTimer.start();
        countDownTimer = myCountDownTimer;

        // Cuando el usuario pulse el botón cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mostrar el diálogo
                new DialogCerrarRutina(Pause_4.this);
                // Detener el gif
                gifImageView.stopAnimation();
                // Establecer la variable isPaused en true
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el gif
                gifImageView.stopAnimation();
                // Establecer la variable isPaused en true
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension" ;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                Intent shareIntent = Intent.createChooser(sharingIntent, "Share with");

                startActivity(shareIntent);
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reproducir el audio de continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Announces the resume before the countdown restarts.
                    ttsManager.initQueue(text);
                }

                // Iniciar el gif nuevamente
                gifImageView.startAnimation();
                // Establecer la variable isPaused en false
                isPaused = false;
                // Establecer la variable isCanceled en false
                isCanceled = false;
                // Reanudar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new MyCountDownTimer(timeRemaining, 100).start(); // Usa timeRemaining para que el temporizador siga donde se quedó

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el gif
                gifImageView.stopAnimation();
                // Establecer la variable isPaused en true
                isPaused = true;

                // Reproducir el audio "PAUSE!"
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Establecer el listener de clic para el ImageView del botón "left"
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Establecer la variable isPaused en true
                isPaused = true;
                // Establecer la variable isCanceled en true
                isCanceled = true;
                // Leer el nombre de los ejercicios
                if (sharedPref.getBoolean("voz", true)) {
                    // Reads the previous exercise's name aloud, because that is the screen being
                    // opened.
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Lanzar la actividad del ejercicio anterior
                Intent intent2 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent2);
                //Sobreescribir animación de activities
                overridePendingTransition(0, 0);
                // FInalizar actual actividad
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Establecer la variable isPaused en true
                isPaused = true;
                // Establecer la variable isCanceled en true
                isCanceled = true;
                // Leer el nombre de los ejercicios
                if (sharedPref.getBoolean("voz", true)) {
                    // Reads the name of the exercise that follows this pause.
                    ttsManager.initQueue(ejercicioName);
                }
                // Lanzar la actividad del siguiente ejercicio
                Intent intent1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent1);
                //Sobreescribir animación de activities
                overridePendingTransition(0, 0);
                // FInalizar actual actividad
                finish();
            }
        });

        //Interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loads a fresh interstitial after each one is closed, so a later show has an ad
                // ready.
                requestNewInterstitial();
            }
        });

        // First load, so the exit button in the close dialog can show an ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, including after the detail
        // or share screens. isPaused is not changed here.
        gifImageView.startAnimation(); // Comienza a reproducir el gif
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Detiene la reproducción del gif
    }

    /**
     * Back does not leave directly. It asks for confirmation and pauses the countdown and the GIF
     * while the dialog is open.
     */
    @Override
    public void onBackPressed() {
        //Evitar uso de botón atrás
        new DialogCerrarRutina(Pause_4.this);
        // Detener el gif
        gifImageView.stopAnimation();
        // Establecer la variable isPaused en true
        isPaused = true;
    }

    //Interstitial ads
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Banner ads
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

    //Éstas son las funciones que tienen que ver con el Banner
    @Override
    public void onResume() {
        super.onResume();

        // The banner is only resumed, paused or destroyed when it was found in the layout.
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

    private class MyCountDownTimer extends CountDownTimer {

        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) { // Verifica si el temporizador debe seguir funcionando
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Scales the remaining time to a percentage of the whole pause. With duration 40
                // the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Holds the value from the last tick that ran while not paused, so a resume can be
                // up to one 100 ms interval behind the real remaining time.
                timeRemaining = millisUntilFinished; // Guarda el tiempo restante
            } else {
                // A paused or cancelled timer stops itself on its next tick, so it never reaches
                // onFinish. Resuming starts a new timer from timeRemaining rather than restarting
                // this one.
                this.cancel(); // Cancela el temporizador si está pausado o cancelado
            }
        }

        @Override
        public void onFinish() {
            if (isPaused || isCanceled) return;
            // Reproducir el audio pito
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            // Comprobar si se permite leer el nombre del ejercicio
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }

            // Leaves the bar empty for the moment before the next activity takes over.
            progressBar.setProgress(0);

            // Cambiar a la actividad correspondiente
            Intent mainActivityIntent = new Intent(Pause_4.this, MainActivity4.class);
            startActivity(mainActivityIntent);
            // Sobreescribir animación de activities
            overridePendingTransition(0, 0);
            // finishAffinity closes this activity and every activity below it in the task, so Back
            // from the next exercise cannot return to this pause or to earlier screens.
            finishAffinity();
        }
    }



    // Clase interna para el cuadro de diálogo
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it the same way as the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Enlace al archivo .xml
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
                public void onClick(View view) {
                    // The task is cleared first and the routine screen is opened as a fresh start.
                    // The interstitial is then shown over it if one has loaded.
                    dialog.dismiss();
                    finishAffinity();
                    Intent mainActivityIntent = new Intent(Pause_4.this.getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(mainActivityIntent);
                    mInterstitialAd.show();
                    // Establecer la variable isCanceled en true
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }}
}
