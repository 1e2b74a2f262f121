package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    //Duracion para bajar en tiempo del ejercicio realizado en pantalla.
    private int duration;

    //Sonido.
    private SharedPreferences sharedPref;

    //Elementos que intervienen en la lista del timer.
    private ProgressBar progressBar;
    private TextView textView;

    //TextoToSpeech.
    private TTSManager ttsManager = null;

    //Añadido para usar en el GIF para controlar animacion.
    private GifImageView gifImageView;

    //Nuevo sistema pausa timer.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    //Bindear ejercicio a la vista.
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Ejercicio siguiente.
    String ejercicioNext;

    //Declaracion de variable para anuncio en la parte de abajo de la pagina.
    private AdView mBottomBanner;

    //Declaracion variable id de dispositivo de prueba para anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Para no permitir en modo horizontal.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Bindeado de la activity a la clase.
        setContentView(R.layout.activity_clase_ejercicio);

        //Para ver los datos del entreno.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and only the continuar button resumes it.
        buttonInfoClases.setOnClickListener(newView -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel2Entreno14(MainActivity10.this);
        });

        //Datos del ejercicio que bindeamos para luego pasar a la pagina del ejercicio.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //Siguiente ejercicio.
        ejercicioNext = getResources().getString(R.string.z22);

        //Imagen fondo ejercicio.
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //Nombre del ejercicio.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Añadido para usar en el GIF para controlar animacion.
        gifImageView = findViewById(R.id.gifImageView);

        //GIF del ejercicio.
        InputStream inputStream;
        // If the GIF asset cannot be read, the exception is caught and the screen stays without
        // animation. The countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Datos del ejercicio para introducir adentro la actividad.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen del material del ejercicio.
        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //Boton para entrar en la actividad del ejercicio.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise data is passed as extras named "titulo", "desc", "gif" and "video",
                // which DetailActivityClases reads.
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Declaracion de sonido.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Transformar variable duracion de string a entero.
        duration = Integer.parseInt("35");

        //BANNER ANUNCIO.
        //Asignar id a la variable declarada arriba mBottomBanner.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Declarar configuracion de la variable mBottomBanner.
        setUpBottomBanner();
        //FIN ANUNCIO.

        //Boton para continuar el ejercicio en pausa.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Para continuar animacion.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time saved by a tick, so the countdown picks up
                // where the pause stopped it. If no tick has run yet, timeRemaining is still 0 and
                // this timer has no time left to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // A pause takes effect on the next tick, at most about 100 ms later. The
                        // timer then cancels itself, and timeRemaining keeps the value from the
                        // last tick it shows.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Scales the remaining milliseconds to a 0 to 100 progress value. With
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int p = (int) (l / ((duration) * 10));
                            progressBar.setProgress(p);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);

                }
            }
        });

        //Boton para poner el descanso en pausa el ejercicio.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para detener la animacion.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag is set here. The running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        //Boton para salir al ejercicio anterior.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                //Deteniendo contador.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String speech = ejercicioName;
                    // The prompt and the exercise name are joined with no separator. Any spacing
                    // has to come from the string resource.
                    ttsManager.initQueue(textoPausa + speech);
                }

                //Enviando a siguiente ejercicio anterior.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so one screen replaces the next
                // without a visible change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton para salir al ejercicio siguiente.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                //Deteniendo contador.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String speech = ejercicioNext;
                    ttsManager.initQueue(textoPausa + speech);
                }

                //Enviando a siguiente ejercicio.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton para cerrar ejercicio y salir a la pagina principal.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> {
            // The dialog shows over this screen while the countdown is held by isPaused. Choosing
            // to continue in the dialog only dismisses it, and the timer restarts only from the
            // continuar button.
            new DialogCerrarRutina(MainActivity10.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        //Botn compartir.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Asignarle ID a la progressBar.
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it run the other way as the progress value falls
        // toward 0.
        progressBar.setRotation(180);

        //Asignarle ID al textView.
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the click listeners are set up. The listeners
        // reach it only when tapped, by which time onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity10.this);

        //Bindear la duracion a la progressBar.
        long length = duration * 1000;

        // The timer starts last, after progressBar, textView and ttsManager are assigned, because
        // its first tick and its finish use all three.
        countDownTimer = new CountDownTimer(length, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division cuts off the fraction, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(l / 1000));
                    int p = (int) (l / ((duration) * 10));
                    progressBar.setProgress(p);
                    timeRemaining = l;
                } else {
                    // The first timer is cancelled once the flags are raised. A later resume runs
                    // a new timer from continuar instead.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the activity being visible. It starts here and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Metodo usado para pedir confirmar salida y cerrar el ejercicio.
    @Override
    public void onBackPressed() {
        // Back does not leave at once. It opens the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the full time has run out. It ends the same way as the forward button but
     * also plays the whistle.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String speech = ejercicioNext;
            ttsManager.initQueue(pausa + speech);
        }

        // The next step after the countdown is always Pause_11.
        Intent intent = new Intent(this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    
    //BANNER ANUNCIO.
    private void setUpBottomBanner() {
        //Crear una variable con la solicitud de anuncios
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //Añadir un id de dispositivo para modo test para cada una.
                .build();
        //Es como una variable que recibe la solicitud de anunciod
        mBottomBanner.loadAd(adRequest);
        //Define como va a ser tratada la vista. Cargado, distribuido...
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //FIN ANUNCIO.

    @Override
    public void onResume(){
        super.onResume();
        // The banner is null only if the layout has no view with the id av_bottom_banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog built inside its constructor. It writes isCanceled on the outer
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside the dialog or the back key closes it, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Ahora asociamos las variables con los elementos.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            //Añadimos las acciones.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before the activities close, so a pending tick
                    // cannot open a pause screen.
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity. The start call that follows then opens Clase5Nivel2Entreno14 as
                    // the next screen.
                    dialog.dismiss();
                    finishAffinity(); // Cierra la actividad actual y todas las actividades que tienen la misma afinidad
                    //Boton para cerrar el dialog y volver a la pantalla principal.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown as soon as it is constructed, so callers only create the object
            // and keep no reference to it.
            dialog.show();
        }
    }

}
