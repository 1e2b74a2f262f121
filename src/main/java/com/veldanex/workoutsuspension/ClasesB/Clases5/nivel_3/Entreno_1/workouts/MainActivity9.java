package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner; //banner

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //solo modo vertical
        setContentView(R.layout.activity_clase_ejercicio);

        //--------------------------------------------Dialogo información
        ImageView info = findViewById(R.id.buttonInfoClases); //boton info
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused ends the running timer on its next tick
                // while the info dialog is open. The continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno1 dialogInfo = new DialogInfoClases5Nivel3Entreno1(MainActivity9.this);
            }
        });

        //datos--------------------------------------------------------------------------------------

        ejercicioName = getResources().getString(R.string.trx_07); //titulo
        // The description uses the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_07); //titulo
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        ejercicioNext = getResources().getString(R.string.trx_08);
        //-------------------------------------------------------------------------------------


        //nombre ejercicio--------------------------------------------
        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //Ejercicio Img----------------------------------------------
        ImageView fondo = findViewById(R.id.image); //imagen de fondo

        //selección imagen de fondo------------------------------------------------------
        fondo.setImageResource(R.drawable.clases_b_05);

        //Ejercicio GIF----------------------------------------------
        gifImageView = findViewById(R.id.gifImageView); //animación GIF
        // If the asset cannot be read, the error is ignored and the GIF view stays empty while the
        // rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error
        }

        //----------------------------------------------------------------------------
        // Hacer click a la flecha - ir a la ventana detalle ejercicio

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        //Ejercicio Img----------------------------------------------
        ImageView imgEjercicio = findViewById(R.id.ejer9); //imagen portada circulo

        imgEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout e = findViewById(R.id.info);

        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the timer before opening the detail screen. onStart restarts the GIF on
                // return but does not restart the timer.
                gifImageView.stopAnimation(); //parar gif
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                // These extra keys must match the ones read by DetailActivityClases.
                intent.putExtra("titulo",titu); //manda titulo para que lo cargue en DetailActivity
                intent.putExtra("desc",des); //manda descripción
                intent.putExtra("gif",g); //manda nombre del gif para que lo cargue en DetailActivity
                intent.putExtra("video",v); //manda nombre del video youtube

                startActivity(intent);
            }
        });//-----------

        //--------------------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //preferencias de Ajustes

        //----------------------------------------------------------------------------------------
        duration = Integer.parseInt("45"); //duración en segundos

        //------------------------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //banner
        setUpBottomBanner();




        //---botón Continuar------------------------------------------------------------------------------------------
        final ImageView continuar = findViewById(R.id.continuar); //instala el boton flecha continuar
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation(); //continua la animación GIF
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //------------------------------------------------------------------------------------------------------
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //actualiza el texto del timer
                            /*Actualiza la barra de progreso*/
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); //función que se ejecuta cuando el contador llega a 0
                    }
                }.start();

                //----------------------------------------VOZ----------------
                if(sharedPref.getBoolean("voz",true)){ //si la preferencia "voz" está activada se ejecuta
                    String t = getResources().getString(R.string.sn_weiter); //continuar
                    ttsManager.initQueue(t);
                }
                //------//---------------------------------------------------

            }
        });//-----------


        //---Botón pausa---------------------------------------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa); //instala el boton pausa
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //para la animación GIF
                /*------------------------La animación se queda todo el tiempo activa. Cuando se pulsa el botón pausa, la animación se detiene y el timer también.
                 * ----------------------Cuando se vuelve a pulsar el botón continuar, la animación vuelve a reproducir desde el primer frame y el timar empieza a contar de nuevo desde el tiempo en que se
                 * ----------------------ha detenido por pulsar 'pausa'.*/

                 //-----------------------VOZ---------------------------------------------------------
                if(sharedPref.getBoolean("voz",true)){ //si la preferencia "voz" está activada se ejecuta
                    String t = getResources().getString(R.string.sn_pause); //pausa
                    ttsManager.initQueue(t);
                }
                //---------------------------------------------------------------------------------------------------------------------------------------------

                isPaused = true;
            }
        });//-------------------------------------------------------------- ventana pausa ------------------------------------------------



        //--------------------------------------------Boton atrás - pausa  -----------------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left); // circulo azul izquierdo - boton atrás
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that any running timer cancels on its next tick and cannot
                // also call onCountdownFinish after this screen has moved on to Pause_9.
                isCanceled = true;

                //-----------------VOZ-----------------------------------------------------
                if(sharedPref.getBoolean("voz",true)){ //si la preferencia "voz" está activada se ejecuta
                    String t = getResources().getString(R.string.pausa); //pausa
                    String n = ejercicioName; //nombre del ejercicio actual

                    ttsManager.initQueue(t + n);
                }
                //------//--------------------------------------------------------


                Intent intent = new Intent(MainActivity9.this, Pause_9.class); //abre ventana pausa - Pause_9
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between this screen and the pause
                // screen.
                overridePendingTransition(0, 0);
                // finish() closes this screen, so coming back from the pause screen needs a new
                // instance rather than returning here.
                finish();

            }
        });//---------------------------------------------------------------------------------------------------


        //----------------------------------------------circulo azul derecho - boton adelante-----

        ImageView right =findViewById(R.id.right); // instalación boton adelante
        right.setOnClickListener(new View.OnClickListener() { //acción click en ícono

            @Override
            public void onClick(View v) { //si se hace click en boton adelante de la imagen derecha
                isPaused = true;
                // Both flags are set so that any running timer cancels on its next tick and cannot
                // open Pause_10 a second time.
                isCanceled = true;

                //-----------------VOZ-----------------------------------------------------
                if(sharedPref.getBoolean("voz",true)){ //si la preferencia "voz" está activada se ejecuta
                    String t = getResources().getString(R.string.pausa); //pausa
                    String n = ejercicioNext; //nombre del siguiente ejercicio - variable String en Data

                    ttsManager.initQueue(t + n);
                }
                //---------------------------------------------------------------------------------

                Intent intent = new Intent(MainActivity9.this, Pause_10.class); //abre ventana pausa - Pause_10
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });//---------------------------------------------------------------------------------------------------




        //Botón cerrar X  ---------------------------------------------------------------------------
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation(); //parar gif
                isPaused = true;

            }
        });//-----------------



        //Botones compartir --------------------------------------------------------------------------------------------------------------------------------
        ImageView cirShareButton = findViewById(R.id.buttonShare);
        cirShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //parar gif
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        }); //---------------------------------------------------------------------------------------------


        //----------------------------------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly shrinks from the other side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180); //gira la barra de progeso sobre si misma para que empiece por la izquierda
        textView = findViewById(R.id.timer);

        //------------------------------------------------------------------------------------------------------------

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);


        //------------------------------------------------------------------------------------------
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels it. Up to 100 ms can pass after a pause before the cancel, and the
                // remaining time saved is the one from the last tick that ran.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //actualiza el texto del timer
                    /*Actualiza la barra de progreso*/
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    // Saved on each tick so the continue button can start a new timer from this
                    // point rather than from the full duration.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); //función que se ejecuta cuando el contador llega a 0

            }
        }.start();
        //------------------------------------------------------------------------------------------------------------




//--------------------------------------------------- ANUNCIO INTERSTICIAL (PANTALLA COMPLETA) ENTRE ACTIVIDADES - ACTIVAR EN CADA ACTIVIDAD--------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // The value returned here is not used.
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so the next show() has one to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //---------------------------------------------------------------------------------------------------------------------------

    }//---------------------------------------------------Fin OnCreate


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the timer is still
        // paused.
        gifImageView.startAnimation(); //empieza la animación GIF
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); //para la animación GIF
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the timer.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this); //abre el cuadro de dialogo (sobreposición de la misma ventana) cuando se hace click en la flecha atrás del móvil
        gifImageView.stopAnimation(); //parar gif
        isPaused = true;
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE); //quita barra de título
            // Cancelable, so tapping outside or pressing back closes the dialog. Nothing here
            // resumes the timer when that happens, so it stays paused until continue is pressed.
            d.setCancelable(true); //para cerrar cuadro de diálogo pulsando fuera de la ventana
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //fondo transparente
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //establece la vista del cuadro de diálogo cerrar rutina

            ImageView cerrar= d.findViewById(R.id.buttonCerrar);
            Button salir = d.findViewById(R.id.buttonSalir);
            Button reanudar = d.findViewById(R.id.buttonContinuar);

            //-----------------------------------------
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();//cierra el cuadro de diálogo

                    return;
                }
            });

            //--------------------------------
            salir.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the class screen is started, so back does not return into the workout.
                    d.dismiss();
                    MainActivity9.this.finishAffinity(); //cerrar todas las actividades anteriores

                    //ir a actividad Clase5Nivel3Entreno1
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class);
                    MainActivity9.this.startActivity(intent);

                    // show() is called whether or not the interstitial has finished loading.
                    mInterstitialAd.show();

                    // The flag stops any timer still running from calling onCountdownFinish after
                    // exiting.
                    isCanceled = true;
                }


            });//----------------fin salir

            // Closing the dialog does not resume the countdown or the GIF; only the continue
            // button does that.
            reanudar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss(); //cierra el cuadro de dialogo
                    return;
                }
            });


            d.show();
        } //-----------------------------------------
    }//--------------------------------------------Fin clase DialogCerrarRutina-------------


    //todo lo que se ejecuta cuando el contador ficha llega a 0 *****************************************
    private void onCountdownFinish(){
        progressBar.setProgress(0); //resetea la barra de progreso

        //pitido----------------------------------------------------
        if (sharedPref.getBoolean("pito",true)){ //si la preferencia "pito" está activada se ejecuta
            SoundPool.playWhistle(getApplicationContext()); //pitido función en clase SoundPool
        }

        //-------------------------------------VOZ-------------
        if(sharedPref.getBoolean("voz",true)){ //si la preferencia "voz" está activada se ejecuta
            String t = getResources().getString(R.string.pausa); //pausa
            String n = ejercicioNext; //nombre siguiente ejercicio - variable String en Data

            ttsManager.initQueue(t + n);
        }
        //------//--------------------------------------------------------------------------------------

        Intent intent = new Intent(MainActivity9.this, Pause_10.class); //al terminar el tiempo del contador se abre la ventana pausa - Pause_10
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }//-------------------------------------Fin onCountdownFinish********************************************



    //******************************---------------------------------------------------------------CODIGO BANNER--------------------------------------------------------------------------------------
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //dispositivo de prueba
                .build();

        // The listener is set after loadAd is called; both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers lifecycle calls made when onCreate did not reach the banner setup.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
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
    //-----------------------------------------------FIN CÓDIGO BANNER--------------------------------------------------------------------------------------------------------------


    /** ANUNCIO INTERSTITIAL (VENTANA ANUNCIO PANTALLA COMPLETA) */

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //dispositivo de prueba
                .build();

        mInterstitialAd.loadAd(adRequest);}

}
