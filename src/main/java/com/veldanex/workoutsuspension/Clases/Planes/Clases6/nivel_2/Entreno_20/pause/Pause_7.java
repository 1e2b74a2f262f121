package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.Clase6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.DialogInfoClases6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private SharedPreferences sharedPref; //configuración
    private int duration; //duración de la pausa

    String ejercicio0Name, ejercicioName, ejercicioDesc,  ejercicioGif, ejercicioVideo;

    //Banner en el bottom
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //textview de los segundos de la pausa
    private TextView textView;

    private ProgressBar progressBar; //ProgressBar para que se vaya llenando

    // TextToSpeech
    private TTSManager ttsManager = null;

    private GifImageView gifImageView; //Gif del ejercicio

    private boolean isPaused = false; //comprobar si se ha pulsado pausa o se ha salido del CountDownTimer
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; //comprobar si se ha cancelado el corredown (cuando pulsamos en atrás nos lleva al ejercicio anterior)
    private long timeRemaining = 0; //tiempo restante al pausar, se usa cuando permitimos que el countdowntimer continúe después de darle a pausa
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzamos modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*--------------DIALOGINFODEFAULT------------*/
        ImageView InfoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //pausamos el gif
                // The timer only checks isPaused on its next tick, so it stops within about 100 ms
                // of the dialog opening.
                isPaused = true; //se pone en pausa el CountDownTimer

                //abrimos DialogInfoClases6Nivel2Entreno20
                new DialogInfoClases6Nivel2Entreno20(Pause_7.this);
            }
        });
        //El ejercicio anterior
        ejercicio0Name =getResources().getString(R.string.z49);

        /*--------------titulo del SUBENTRENO------------*/
        ejercicioName = getResources().getString(R.string.z53);
        /*--------------DESCRIPCIÓN DEL SUBENTRENO------------*/
        ejercicioDesc = getResources().getString(R.string.Desc_z53);

        //nombre de los Gifs
        ejercicioGif = "z53.gif";
        //id de los videos
        ejercicioVideo = "aKRixbyS1wE";


        /*--------------PUNTOS ACTIVOS------------*/
        ejer11=(ImageView)findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        // Only five of the progress dots are shown for this routine; the unused dots are hidden.
        ejer12=(ImageView)findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13=(ImageView)findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14=(ImageView)findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15=(ImageView)findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        /*--------------titulo en el toolbar------------*/
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*--------------GifImageView------------*/
        //enlazamos el gif al gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            // Any error reading the asset is ignored, so the screen keeps working with an empty
            // gif view instead of crashing.
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        /*--------------IMAGEVIEW DEL PUNTO ACTUAL------------*/
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // icono Coloreado
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);


        /*--------------IMAGEVIEW------------*/

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);



        /*--------------DESCRIPCIÓN DEL EJERCICIO------------*/
        final String titu=ejercicioName, des=ejercicioDesc, g=ejercicioGif, v=ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before opening the details screen keeps the countdown from finishing and
                // moving on while the user reads.
                isPaused = true;
                //llevamos a DetailActivityClases
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /*---------------PUBLICIDAD BANNER INFERIOR----------------*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*---------------Establecemos el título----------------*/
        TextView textPausa= (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        /*---------------PROGRESSBAR-SHAREDPREFERENCES+TIEMPO----------------*/
        // Obtenemos las sharedPreferences por defecto
        sharedPref =PreferenceManager.getDefaultSharedPreferences( this);
        // Duración de la pausa (en segundos)
        String t = "40";
        // The pause length is fixed at 40 seconds. sharedPref is not read for the duration; it is
        // used only for the "pito" and "voz" switches.
        duration = Integer.parseInt(t)  ;


        /*---------------PROGRESSBAR----------------*/

        // Inicializamos el ProgressBar para que vaya "llenando"
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Rotamos su orientación a 180 grados

        /*---------------TEXTVIEW DE LOS SEGUNDOS DE LA PAUSA----------------*/
        textView = (TextView) findViewById(R.id.timer);

        /*---------------AUDIO DE VOZ----------------*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /*---------------COUNTDOWNTIMER------------------*/

            long j = duration * 1000;
        //CountDownTimer(duración en milisegundos, intervalo)
        countDownTimer = new CountDownTimer(j, 100) { //aquí poner 100...no 1000!!!

            // A la espera de interación del intervalo seleccionado (1000 es cada segundo)
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer is never resumed; it stops itself on the next tick,
                // so a pause takes effect within about 100 ms. Resuming always builds a new timer
                // from timeRemaining rather than restarting this one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);

                    //INCREMENTAR "i" EN EL ProgressBar
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                    // Saving the remaining time on every tick is what lets the continue button
                    // restart from where the pause happened. It only changes while the timer is
                    // running, so after a pause it holds the last value seen before the flag was
                    // checked.
                    timeRemaining = millisUntilFinished; //establecemos el tiempo que falta para acabar
                }
            }

            // Cumplida la condición de los milisegundos totales...
            public void onFinish() {
                if (isPaused || isCanceled) return;

                //Si la opción whistle está habilitada, reproducir sonido que simula un silbato
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Al terminar la leo con el TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    final String name= ejercicioName;
                    ttsManager.initQueue(name); //leemos el mensaje con el TTSManager
                }
                //reseteamos el ProgressBar
                progressBar.setProgress(0);
                // Así seremos llevados al siguiente ejercicio
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0); //efecto de transiciona nulo
                // finishAffinity closes this activity and the ones below it in the same task, so
                // going back from the next exercise does not return to this pause screen.
                finishAffinity();
            }
        }.start(); //comienza todo al iniciar



        /*---------------Botón cerrar entrenamiento----------------*/

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // abrir la clase  DialogCerrarRutina
                new DialogCerrarRutina(Pause_7.this);
                //Pausa el Countdowntimer
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /*----------botón compartir-----------*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //se pone en pausa el CountDownTimer
                isPaused = true;

                //compartir la aplicación
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*--------------BOTÓN CONTINUAR------------*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                //Al darle a continuar lo leo con el TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    String resumir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( resumir); //leemos el mensaje con el TTSManager
                }

                //iniciamos el gif
                gifImageView.startAnimation();

                //establecemos isPaused en false
                isPaused = false;
                isCanceled = false;

                //Obtenemos los milisegundos restantes para acabar el Countdowntimer y continuar
                long j = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //CountDownTimer
                countDownTimer = new CountDownTimer(j, 100) { //aquí poner 100...no 1000!!!

                    // A la espera de interación del intervalo seleccionado (1000 es cada segundo)
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            //INCREMENTAR "i" EN EL ProgressBar
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished; //establecemos el tiempo que falta para acabar
                        }
                    }

                    // Cumplida la condición de los milisegundos totales...
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Al terminar la leo con el TTSManager
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name= ejercicioName;
                            ttsManager.initQueue(name); //leemos el mensaje con el TTSManager
                        }

                        //reseteamos el ProgressBar
                        progressBar.setProgress(0);
                        // Así seremos llevados al siguiente ejercicio
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        Pause_7.this.overridePendingTransition(0, 0); //efecto de transiciona nulo
                        finishAffinity();
                    }
                }.start(); //comienza todo al iniciar


            }
        });
        /*--------------BOTÓN PAUSA------------*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa el Countdowntimer
                gifImageView.stopAnimation();
                // The pause does not save extra state because timeRemaining is already kept up to
                // date by onTick.
                isPaused = true;
                //Al pausar lo leo con el TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    //leemos el mensaje con el TTSManager siempre y cuando esté activada la voz en las SharedPreferences
                    String pausar= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

            }
        });

        /*--------------clic en la izquierda------------*/
        //Con el clic en la izquierda volvemos al ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);

        // A la espera de la interacción del usuario...
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick.
                // Without this, it could still fire onFinish and open MainActivity7 after
                // navigation.
                isPaused = true;
                isCanceled = true;
                //leemos el nombre del ejercicio anterior con el TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name holds the previous exercise name, which is announced when
                    // going back to MainActivity6.
                    final String name= ejercicio0Name;
                    ttsManager.initQueue(name); //leemos el mensaje con el TTSManager
                }
                // volver al ejercicio anterior (MainActivity6)
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0); //efecto de transiciona nulo
                finish(); // finalizar esta actividad
            }
        });
        /*--------------clic en la derecha------------*/
        //Con el clic en la derecha avanzamos al ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);

        // A la espera de la interacción del usuario...
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the pending timer cannot also start MainActivity7, which
                // would give a second copy of the same screen.
                isPaused = true;
                isCanceled = true;
                //leemos el nombre del ejercicio siguiente con el TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    // This reads ejercicioName, the exercise after this pause, which matches the
                    // destination MainActivity7.
                    final String name= ejercicioName;
                    ttsManager.initQueue(name); //leemos el mensaje con el TTSManager
                }
                // ir al ejercicio siguiente (MainActivity7)
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0); //efecto de transiciona nulo
                finish(); // finalizar esta actividad
            }
        });


    }

    //iniciamos los gifs cuando se inicia la Activity
    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the gif even if the countdown is paused, since it does not look at
        // isPaused.
        gifImageView.startAnimation();
    }

    //paramos los gifs cuando se detiene la Activity
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Si salimos con el botón atrás se nos muestra el Dialog
    @Override
    public void onBackPressed() {
        // The back button never leaves directly; it shows the close dialog and pauses the
        // countdown instead.
        new DialogCerrarRutina(Pause_7.this);
        //Pausa el Countdowntimer
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Ad requests from the registered test device are served as test ads.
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
    @Override
    public void onResume() {
        super.onResume();
        // This null check guards the lifecycle calls in case the banner view was not found in the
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

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with the back key or an outside tap, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            /*--------------X------------*/
            //Cerrar el dialog
            CerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog. isPaused stays true, so the countdown
                    // resumes only through the continue button on the screen.
                    dialog.dismiss();
                }
            });

            /*-------------CERRAR ENTRENAMIENTO-------------*/
            //Cerrar el entreno y llevar a Clase6Nivel2Entreno20
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the countdown, so it cannot launch the next exercise after
                    // the routine has been closed.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_7.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
                }
            });

            /*-------------CONTINUAR EL ENTRENAMIENTO-------------*/
            continuar.setOnClickListener(new View.OnClickListener() {
                // This also only dismisses the dialog; the timer was already stopped when the
                // dialog opened and needs the screen's continue button.
                @Override
                public void onClick(View v) {
                    //Cerrar el dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


    }
}
