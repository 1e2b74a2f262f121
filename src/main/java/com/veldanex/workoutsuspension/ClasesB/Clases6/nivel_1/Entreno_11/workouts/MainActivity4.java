package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    //Gif
    private GifImageView gifImageView;

    //Timer
    private int duration;
    private TextView textView;

    //Preferencias
    private SharedPreferences sharedPref;

    //Anuncios
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;

    //Voz
    private TTSManager ttsManager = null;

    //Pausa
    private boolean isPaused = false;
    private CountDownTimer timer;

    //Cancelar oyente
    private boolean isCanceled = false;

    // Guardar el tiempo restante
    private long timeRemaining = 0;

    //Datos para el DialogInfoClases
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialogo de información
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar GIF
                gifImageView.stopAnimation();
                isPaused = true;

                //Dialogo
                new DialogInfoClases6Nivel1Entreno11(MainActivity4.this);

            }
        });


        //Datos para el DialogInfo
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        ejercicioNext = getResources().getString(R.string.trx_13);


        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_06);

        //Título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is swallowed and the GIF view stays empty. The
        // timer and the rest of the screen still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are taken so the anonymous listener can capture them; they hold the values
        // read just above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Icono de ejercicio
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        //Botón para abrir el detalle del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Inicia la actividad de detalle
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        //TEMPORIZADOR

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio en segundos
        duration = Integer.parseInt("35");


        //ANUNCIOS
        // inflate Ad Views
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // setup ads
        setUpBottomBanner();


        //BOTONES
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                //Continuar el GIF
                gifImageView.startAnimation();

                //Reanudar oyente
                isPaused = false;
                isCanceled = false;

                // Iniciar el contador desde el tiempo restante
                long remainingTime = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A stopped count is never cancelled directly: every pause and leave
                        // handler only sets the flags, and the timer cancels itself on its next
                        // tick, at most 100 ms later. timeRemaining keeps the last value written
                        // before that tick.
                        if (isPaused || isCanceled) {
                            // Si la actividad está en pausa o el contador está cancelado, detener el contador
                            this.cancel();
                        } else {
                            // Cambiar el valor del TextView para mostrar el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso en base a la duración total y el tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Actualizar la ProgressBar
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The spoken prompt depends on the "voz" preference, which defaults to true when
                // the key is absent. The same check is used for every spoken message.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });


        //Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar GIF
                gifImageView.stopAnimation();

                // Pause only sets isPaused. isCanceled stays as it is, and continue clears both
                // flags.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                //Parar oyente
                isPaused = true;
            }

        });


        //Capturar eventos izquierda - derecha
        //Intent anterior
        ImageView left = findViewById(R.id.left);
        // Goes back to Pause_4 and announces the current exercise name. The right arrow and the
        // natural end both announce ejercicioNext and open Pause_5.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar oyente
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    ttsText = ttsText + ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // A zero transition swaps to the next screen without animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Intent posterior
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar oyente
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    ttsText = ttsText + ejercicioNext;
                    ttsManager.initQueue(ttsText);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar flotante
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);

                //Parar GIF
                gifImageView.stopAnimation();

                //Parar oyente
                isPaused = true;

            }
        });

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar GIF
                gifImageView.stopAnimation();

                //Parar oyente
                isPaused = true;

                // Crear un objeto Intent para compartir la aplicación
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");

                // Mostrar el dialog de compartir de Android
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Obtener una referencia a la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so a value that shrinks toward 0 empties it from the
        // opposite side.
        progressBar.setRotation(180);

        // Obtener una referencia a la TextView del temporizador
        textView = findViewById(R.id.timer);

        // Obtener instancia de TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duración total de la cuenta regresiva en milisegundos
        long totalDuration = duration * 1000;

        // Crear un timer de cuenta regresiva con intervalo de actualización de 100 milisegundos
        timer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Si la actividad está en pausa o el contador está cancelado, detener el contador
                    this.cancel();
                } else {
                    // Cambiar el valor del TextView para mostrar el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso en base a la duración total y el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualizar la ProgressBar
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The animation is restarted on every return to the foreground, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Mostrar el diálogo.
        new DialogCerrarRutina(MainActivity4.this);

        //Parar GIF
        gifImageView.stopAnimation();

        //Parar oyente
        isPaused = true;
    }

    /**
     * Runs when either timer ends without being cancelled. It always moves on to Pause_5, the same
     * screen the right arrow opens.
     */
    private void onCountdownFinish(){

        // Reiniciar el valor de la ProgressBar
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" preference is on, and it defaults to on when the
        // key is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speech is queued before finish(); ttsManager is a field of this activity that is not
        // released here, so the phrase is requested while the activity is being closed.
        if (sharedPref.getBoolean("voz", true)) {
            String ttsText = getResources().getString(R.string.pausa);
            ttsText = ttsText + ejercicioNext;
            ttsManager.initQueue(ttsText);
        }

        // Iniciar la actividad de pausa después de que termine el contador
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Builds and shows the close dialog as a side effect of the constructor. The caller discards
     * the instance. Closing or continuing only dismisses the dialog and does not resume the timer,
     * so the user has to press continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarButton = dialogCerrar.findViewById(R.id.buttonCerrar);
            final Button salirButton = dialogCerrar.findViewById(R.id.buttonSalir);
            Button continuarButton = dialogCerrar.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();

                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the timer before the task is cleared, so a pending onFinish cannot
                    // open Pause_5 over the screen that is started next.
                    isCanceled = true;
                    // finishAffinity clears this activity and the ones below it in the task; a new
                    // task root is then started with the class overview screen.
                    dialogCerrar.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }

    /**
     * The request is built with the fixed test device id, so that device receives test ads.
     */
    private void setUpBottomBanner() {
        // setup ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // load ad
        mBottomBanner.loadAd(adRequest);



        // set ad listener callbacks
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
        // The banner is looked up in onCreate; the null checks protect the lifecycle calls if that
        // lookup returned nothing.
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
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
