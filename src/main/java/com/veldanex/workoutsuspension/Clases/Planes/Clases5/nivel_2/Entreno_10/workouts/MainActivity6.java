/*
 * Runs one timed exercise step of a workout: it shows the exercise name, an animated GIF and a
 * 20-second countdown with a progress bar, then moves on to a pause screen. onCreate wires every
 * control and starts a CountDownTimer whose ticks write the remaining time into the shared
 * timeRemaining field. Taps on pause, info, share, close and the arrows set the isPaused and
 * isCanceled flags, which make the next tick cancel the timer; the continue tap builds a fresh
 * timer from timeRemaining. When the countdown ends unpaused, onCountdownFinish plays the optional
 * whistle and spoken cue, opens Pause_7 and finishes this activity, while a bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate, before the timer starts; every use of it is inside a click
     * listener or the finish callback, which only run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds; it also serves as the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    /**
     * When true, the running timer cancels itself on its next tick; only the continue tap sets it
     * back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit dialog, so neither tick nor onFinish updates
     * views or navigates after that; the continue tap resets it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; the continue tap restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    //Strings de la actividad
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //ADMOB
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when building the ad request so requests from that device are served
     * as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";




    //**************************************************************************************************************************************************************************************************************************************//
    //**************************************************************************************************************************************************************************************************************************************//
    //**************************************************************************************************************************************************************************************************************************************//


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Establecer la orientación de la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Establecer el diseño de la actividad
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Configurar el botón de información
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here is indirect: the flag makes the timer cancel on its next tick, and
                // the countdown stays stopped until the continue image is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar el diálogo de información de la clase
                DialogInfoClases5Nivel2Entreno10 dialogInfo = new DialogInfoClases5Nivel2Entreno10(MainActivity6.this);
            }
        });



        //strings
        // Inicializar las cadenas de referencia para el ejercicio actual
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name, read below into the GifImageView and also passed to the detail screen.
        ejercicioGif = "z73.gif";
        // Sent to the detail screen under the "video" extra.
        ejercicioVideo = "CfPpScpPQVc";
        // Name of the following exercise, spoken together with the pause text on a right-arrow tap
        // and when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z102);


        //Seteamos imagen de la clase
        ImageView imageClase = (ImageView)findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_05);


        // Configurar el título de la clase
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Inicializar y configurar el GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because GifImageView takes bytes; if opening
        // or reading fails the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}





        //STRINGS VARIABLES
        String titulo2 = ejercicioName;
        // Local copies captured by the info listener below and sent as the detail screen's extras.
        String desc2 =   ejercicioDesc;
        String gif2 =    ejercicioGif;
        String video2 =    ejercicioVideo;

        //Img herramineta necestaria
        ImageView ImgTool = findViewById(R.id.ejer6);
        ImgTool.setImageResource(R.drawable.ic_tool_8);


        //Click listener boton informacion del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // This activity is not finished, so returning from the detail screen lands back
                // here with the timer still paused.
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo2);
                i.putExtra("desc",desc2);
                i.putExtra("gif",gif2);
                i.putExtra("video", video2);
                startActivity(i);

            }
        });





        //Preferencias de voz y sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timer
        duration = Integer.parseInt("20");


        //ADMOB
        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, because setUpBottomBanner loads the ad into
        // it.
        setUpBottomBanner();





        //CLICK BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the countdown runs are ignored, so continue only restarts a timer
                // that a pause has stopped.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // Restablecer la variable de control
                // This local shadows the field; the new timer starts from where the old one
                // stopped, e.g. a pause at 12300 ms resumes with 12300 ms left.
                long timeRemaining = MainActivity6.this.timeRemaining;

                // The old timer is cancelled first so only one timer drives the text and progress
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear y configurar el objeto CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeRemaining) {
                        // If a pause or cancel happened since the last tick, the timer cancels
                        // itself instead of updating, so a pause takes effect within one 100 ms
                        // interval.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // duration * 10 is 200 for 20 seconds, so 20000 ms gives 100, 10000 ms
                            // gives 50 and 150 ms gives 0; the text shows whole seconds, e.g.
                            // 19999 ms as 19.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            MainActivity6.this.timeRemaining = timeRemaining;
                        } else {
                            // Detener el temporizador
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that lands on the final tick keeps the finish from
                        // navigating away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Iniciar el nuevo contador
                countDownTimer.start();

                // The "voz" preference defaults to true when unset, so the resume cue is spoken
                // unless voice was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }



            }
        });

        //CLICK BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused lets its next tick cancel it
                // and keeps timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });


        //CLICK IMAGEN IZQUIERDA
        ImageView left_arrow = findViewById(R.id.left);
        left_arrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot open a second pause screen.
                isCanceled = true; // Establecer la variable de control a true

                if (sharedPref.getBoolean("voz", true)){
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioName1 = ejercicioName;
                    // The cue is the pause text followed by the current exercise name.
                    ttsManager.initQueue(pausaText + ejercicioName1);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //CLICK IMAGEN DERECHA
        ImageView right_arrow = findViewById(R.id.right);
        right_arrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Establecer la variable de control a true

                if (sharedPref.getBoolean("voz", true)){
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    ttsManager.initQueue(pausaText + ejercicioNext1);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CLICK BOTON CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer is paused and
                // only the continue image restarts it.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //CLICK BOTON COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser after pausing the
                // exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Configurar el tiempo utilizando un CountDownTimer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it drains as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the first timer starts, since onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convierte la duración a milisegundos

        long durationMillis = duration*1000;

        // Crea el objeto CountDownTimer y establece los parámetros de tiempo y la actualización del progreso

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            // Same tick logic as the timer built by the continue tap, starting from the full 20000
            // ms.
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    MainActivity6.this.timeRemaining = timeRemaining;
                } else {
                    // Detener el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                // Ending after a pause or cancel must not open Pause_7, which the arrows may
                // already have opened.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };

        // Inicia el CountDownTimer
        countDownTimer.start();


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back shows the exit dialog instead of the default finish, and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //**************************************************************************************************************************************************************************************************************************************//
    //**************************************************************************************************************************************************************************************************************************************//
    //**************************************************************************************************************************************************************************************************************************************//


    //Funcción cuando finaliza el CountDownTimer
    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave it at a small value above 0.
        progressBar.setProgress(0);


        // The "pito" preference defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext1 = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext1);

        }

        // Opens the next pause screen without animation and finishes this one, so Back does not
        // return to a finished countdown.
        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }




    //**************************************************************************************************************************************************************************************************************************************//
    //**************************************************************************************************************************************************************************************************************************************//
    //**************************************************************************************************************************************************************************************************************************************//






    private void setUpBottomBanner() {
        // The ad request is built with the test device registered before it is loaded into the
        // banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading or closing an ad has no effect on the
        // exercise.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    //ON RESUME
    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the lifecycle calls from failing if the banner view was not found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    //ON PAUSE
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    //ON DESTROY
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish, so no navigation or view update runs after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }




    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
            dialogo.requestWindowFeature(1);
            dialogo.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background is
            // drawn.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // Vincular Context con el layout
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // VINCULAR VISTAS - Layout a la clase
            ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);



            //--------------------------------------------------*--------------------------------------------------*--------------------------------------------------*--------------------------------------------------*
            //--------------------------------------------------*--------------------------------------------------*--------------------------------------------------*--------------------------------------------------*
            //--------------------------------------------------*--------------------------------------------------*--------------------------------------------------*--------------------------------------------------*
            //CÓDIGO BOTON BUTTONCERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the continue image must be tapped to
                    // resume it.
                    dialogo.dismiss(); // Cierre al hacer click en el botón
                }
            });

            //CÓDIGO BOTON BUTTONSALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelling stops the timer callbacks; finishAffinity then closes this
                    // activity and those below it in the same task before the plan screen is
                    // started.
                    isCanceled = true; // Establecer la variable de control a true

                    dialogo.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                }
            });

            //CÓDIGO BOTON BUTTONCONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // image on the main screen is tapped.
                    dialogo.dismiss(); // Cierre al hacer click en el botón
                }
            });


            //MOSTRAR DIÁLOGO
            dialogo.show(); // Finalmente mostramos el dialogo
        }
    }
}
