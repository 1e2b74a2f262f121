package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of this plan. No button stops the countdown directly: controls raise isPaused
 * or isCanceled, and the running timer cancels itself on its next tick. The left arrow leads to
 * Pause_3, while the right arrow and the end of the countdown lead to Pause_4.
 */
public class MainActivity3 extends AppCompatActivity {     // referencia de la clase timer visual y la funcion voz
    /**
     * Passed to addTestDevice in setUpBottomBanner for every banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // ID anuncios de prueba teléfono real
    /**
     * Exercise length in whole seconds, set once in onCreate. It must stay above zero, because the
     * progress formula divides by duration * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Null until the end of onCreate. Only click handlers and onCountdownFinish use it, and those
     * run after it is assigned.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Raised by every control that stops the countdown: pause, info, share, close and back. Only
     * the continue button lowers it.
     */
    private boolean isPaused = false; // variables pausa
    private CountDownTimer countDownTimer;
    /**
     * Raised when this screen is being left, by both arrows and by exit in the close dialog. The
     * continue button clears it along with isPaused.
     */
    private boolean isCanceled = false; // variables pausa
    /**
     * Milliseconds left, written only by ticks that run while neither flag is up. It is 0 until
     * the first such tick.
     */
    private long timeRemaining = 0; // variables pausa
    String ejercicioName; // variables
    String ejercicioDesc; // variables
    String ejercicioGif; // variables
    String ejercicioVideo; // variables
    /**
     * Spoken by the right arrow and by onCountdownFinish, both of which lead to Pause_4.
     */
    String ejercicioNext; // variables



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  // Always call the superclass first
        // force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // BOTÓN INFO INICIO  ///////////////  COMIENZO BOTONES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {      // BOTÓN INFO
            public void onClick(View v) {
                // Pausing here makes the running timer cancel on its next tick. Only the continue
                // button starts it again.
                gifImageView.stopAnimation(); isPaused = true;
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogInfoClases6Nivel1Entreno22 dialogInfoAbs = new DialogInfoClases6Nivel1Entreno22(MainActivity3.this);
            }
        });
        // BOTÓN INFO FINAL


        // INICIO INICIALIZAR TEXTOS Y VARIABLES  ////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read by the gif loader below and also passed as the "gif" extra.
        ejercicioGif = "z37.gif";
        // Forwarded unchanged as the "video" extra of the detail screen.
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z39);

        // FIN INICIALIZAR TEXTOS Y VARIABLES  ////////////////////////////////////////


        // DIBUJO CHALLENGE INICIO  ////////////////////////////////////////
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // DIBUJO CHALLENGE FINAL  ////////////////////////////////////////


        // TITULO INICIO  ////////////////////////////////////////
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);  // TEXTO
        // TITULO FINAL  ////////////////////////////////////////


        // GIF METODO INICIO   ///////////////////
        // Assign the ImageView object to the ImageView in xml layout.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the gif in ImageView object using byte array
        try {
            // If the asset cannot be read, the exception is ignored and the screen stays up
            // without an animation. The timer still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }
        // GIF METODO FINAL      ///////////////////////


        // DIBUJO EJERCICIO INICIO  /////////////////////
        //  ejer_1 (tabla)   //  ejer_3 (Tool)
        //  ejer_2  (Stop)   //  ejer_4 (Info)
        ImageView ejer_3 = (ImageView) findViewById(R.id.ejer3);
        ejer_3.setImageResource(R.drawable.ic_tool_8);
        // DIBUJO EJERCICIO FINAL  ///////////////////////


        // INICIO BOTÓN INFO EJERCICIO   //////////////////////////////////////
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final copies above are captured by this listener, so the extras carry the values set
        // at the top of onCreate.
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {      //metodo on click
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen. When the user returns, it
                // stays paused until continue is pressed.
                gifImageView.stopAnimation(); isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases. class);  // intent info ejercicio
                // PASANDO NOMBRE DEL EJERCICIO
                intent.putExtra("titulo", titulo1);
                // PASANDO PASOS DEL EJERCICIO
                intent.putExtra("desc", desc);
                // PASANDO GIF DEL EJERCICIO
                intent.putExtra("gif", gif);
                // PASANDO VIDEO DEL EJERCICIO
                intent.putExtra("video", video);
                startActivity(intent);  // inicia intent
            }
        });
        // FIN BOTÓN INFO EJERCICIO   //////////////////////////////////////


        // INICIO BASE VOZ   //////////////////////////////////////
        //acceso al fichero SharedPreferences:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duracion fija del ejercicio en segundos
        final String durationString = "35";
        // Fixed exercise length in seconds. It drives both the timer length (x 1000 ms) and the
        // progress scale (x 10), so both change together.
        duration = Integer.parseInt(durationString);
        // FIN BASE VOZ   //////////////////////////////////////


        // Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, because setUpBottomBanner uses it
        // without a null check.
        setUpBottomBanner();
        // fin Anuncios


        // BARRA INFERIOR BOTÓN RIGHT - CONTINUAR INICIO   ///////////////////////////////////////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {     // metodo on click
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue during a running countdown never
                // starts a second timer alongside the first.
                if (!isPaused) return;

                // Restarts the gif that pause and the info screens stopped.
                gifImageView.startAnimation();
                isPaused = false; // setear el valor de pausa al final
                isCanceled = false; // setear el valor de pausa al final


                // Resuming starts a fresh timer from the last stored remaining time. The old timer
                // has already cancelled itself on the tick where it saw isPaused. Both flags are
                // cleared just above, so the new timer is not cancelled on its first tick.
                long reanudar = timeRemaining; //INICIO CRONOMETRO
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same 100 ms tick as the first timer, so a later pause still takes effect within
                // one tick.
                countDownTimer = new CountDownTimer(reanudar, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same self-cancelling rule as the first timer. A later pause, skip or
                        // close stops this instance on its next tick.
                        if (isPaused || isCanceled) { //PAUSA
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //CUENTA
                            // duration is in seconds, so duration * 10 maps the remaining
                            // milliseconds onto 0 to 100. With 35 s, 35000 / 350 = 100 at the
                            // start, 17500 / 350 = 50 halfway, and it reaches 0 at the end.
                            int progress = (int)(millisUntilFinished / (duration * 10)); //RELOJ
                            progressBar.setProgress(progress);  //CIRCULO
                            timeRemaining = millisUntilFinished; // PAUSA
                        }
                    }
                    public void onFinish() {
                        // A flag raised after the last tick still stops navigation here, so
                        // leaving or pausing near zero does not also open Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start(); //FIN CRONOMETRO

                //inicio voz
                if (sharedPref.getBoolean("voz", true)){ //LEER BOLEANO
                    String continue_ = getResources().getString(R.string.sn_weiter); // guarda texto en variable
                    // ttsManager is set at the end of onCreate, and clicks only arrive after that.
                    ttsManager.initQueue(continue_); // inicia la variable
                }  //fin voz
            }
        });
        // BARRA INFERIOR BOTÓN RIGHT - CONTINUAR FINAL   ///////////////////////////////////////


        // BARRA INFERIOR BOTÓN LOGO - PAUSA INICIO   ///////////////////////////////////////
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {     // metodo on click
            public void onClick(View v) {
                // Pressing pause while already paused repeats the spoken prompt, and isPaused just
                // stays up.
                gifImageView.stopAnimation();
                //inicio voz
                if (sharedPref.getBoolean("voz", true)){ //LEER BOLEANO
                    String resume = getResources().getString(R.string.sn_pause); // guarda texto en variable
                    ttsManager.initQueue(resume); // inicia la variable
                }  //fin voz
                // Set after the voice prompt. The timer only checks this flag on its next tick.
                isPaused = true; // setear el valor de pausa al final
            }
        });
        // BARRA INFERIOR BOTÓN LOGO - PAUSA FINAL   ///////////////////////////////////////


        // BARRA INFERIOR BOTÓN LEFT - INICIO INICIO   //////////////////////
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {  //metodo on click
            public void onClick(View v) {

                isPaused = true; // setear el valor de pausa al final
                // isCanceled is set before leaving so the running timer cancels on its next tick.
                // Without it, onFinish could still start Pause_4 after Pause_3 is opened.
                isCanceled = true; // setear el valor de pausa al final
                //INICIO VOZ
                if (sharedPref.getBoolean("voz", true)){ //LEER BOLEANO
                    String pausa = getResources().getString(R.string.pausa); // guarda texto en variable
                    // Going back repeats the current exercise, so the current name is spoken. The
                    // right button speaks ejercicioNext instead.
                    String siguiente = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(pausa + siguiente); // inicia la variable
                }  //FIN VOZ

                Intent intent = new Intent (MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0,0);
                // finish runs after startActivity, so this exercise leaves the back stack and back
                // from Pause_3 does not return to it.
                finish();
            }
        });
        // BARRA INFERIOR BOTÓN LEFT - INICIO FINAL   //////////////////////


        // BARRA INFERIOR BOTÓN RIGHT - SIGUIENTE EJERCICIO INICIO   //////////////////////
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() { //metodo on click
            public void onClick(View v) {

                isPaused = true; // setear el valor de pausa al final
                // Stops the running timer, as on the left button, so it cannot fire onFinish after
                // this screen has moved on.
                isCanceled = true; // setear el valor de pausa al final

                //INICIO VOZ
                if (sharedPref.getBoolean("voz", true)){ //LEER BOLEANO
                    String pausa = getResources().getString(R.string.pausa); // guarda texto en variable
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente); // inicia la variable
                }  //FIN VOZ

                Intent intent = new Intent (MainActivity3.this, Pause_4.class);
                startActivity(intent);
                // Same instant switch as the left arrow.
                overridePendingTransition(0,0);
                finish();
            }
        });
        // BARRA INFERIOR BOTÓN RIGHT - SIGUIENTE EJERCICIO FINAL   //////////////////////


        // BOTÓN XXX CLOSE RUTINA INICIO  ////////////////////////////////////////
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Opening the close dialog pauses rather than cancels, so the countdown can still resume
        // with continue after the dialog is dismissed.
        close.setOnClickListener(new View.OnClickListener() {       //metodo on click
            public void onClick(View v) {
                // activa ventana dialogo
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                // The dialog is already shown by the constructor. The countdown is paused behind
                // it, and closing the dialog with the X or continuar does not resume it.
                gifImageView.stopAnimation();isPaused = true;
            }
        });
        // BOTÓN XXX CLOSE RUTINA FINAL  ////////////////////////////////////////



        // BOTÓN COMPARTIR INICIO   ///////////////////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {         //metodo on click
            // Sharing pauses the countdown like the info buttons. It stays paused when the user
            // comes back.
            public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;

                //Compartir
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, Body);
                // The chooser lets the user pick the receiving app, and this screen stays
                // underneath, paused.
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        // BOTÓN COMPARTIR FINAL   ///////////////////


        // declaracion de variables y rotacion de la progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the decreasing progress value drains the circle in the direction the layout
        // expects.
        progressBar.setRotation (180);
        // progressBar and textView are both assigned before the first timer starts, because every
        // tick writes to them.
        textView = (TextView) findViewById(R.id.timer);


        // INICIO TIMER
        ttsManager = new TTSManager(); // inicializa la clase para usar voz
        // Initialised before the timer starts, since onCountdownFinish may speak through it.
        ttsManager.init(this);  // inicializa la clase

        // Seconds to milliseconds for CountDownTimer. 35 gives 35000 ms, with a tick every 100 ms.
        long duration1 = duration * 1000; //El primer parametro(milisUntilFinished) es el que se utiliza para indicar
        // The first run starts here on creation, after every view and helper it touches has been
        // assigned.
        countDownTimer = new CountDownTimer(duration1, 100) { //tiempo total del timer, pero tener en cuenta que se ingresa en milisegundos,
            //así que habrá que utilizar uno por 1000 al momento de indicar la duracion.

            //El intervalo de tiempo es el que puede resultar mas confuso, ya que se indica con este parametro cada
            // cuanto se quiere que se ejecute el método onTick (a mayor valor de intervalo mayor tiempo tendremos
            // entre onTick() y onTick())
            public void onTick(long millisUntilFinished) {

                // Every button that pauses or leaves only raises isPaused or isCanceled, and the
                // timer cancels itself on its next tick, at most 100 ms later. While a flag is up,
                // no onFinish runs from this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 0 to 100 scale as the resumed timer. With 35 s, 35000 / 350 = 100 at
                    // the start and 17500 / 350 = 50 halfway.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only ticks that run unpaused store the remaining time. The continue button
                    // restarts a new timer from this value, so the time left is kept across a
                    // pause to within one 100 ms tick.
                    timeRemaining = millisUntilFinished;

                }
            }
            public void onFinish() {
                // Guard for a flag raised between the last tick and the finish call. Without it,
                // leaving or pausing near zero could still open Pause_4.
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }

        }.start(); // inicia el timer
        // FIN TIMER


    } // FIN DE VOIDCREATE

    // INICIO METODO ON START & ON STOP INICIO   ///////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {          //detiene gif
        super.onStop();
        // Stops gif decoding while the screen is hidden.
        gifImageView.stopAnimation();
    }
    // FIN METODO ON START & ON STOP INICIO   ///////////////////////////////////////


    // INICIO CLASE DIALOGO SI QUIERES CERRAR RUTINA  ///////////////////////////////////////
    private class DialogCerrarRutina {
        // Constructor Dialog
        private DialogCerrarRutina(Context context) {

            // Built and shown entirely in this constructor, so callers create it and drop the
            // reference.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or a tap outside only dismisses it, the same as the X
            // and continuar buttons.
            dialog.setCancelable(true);
            // Transparent background so the rounded dialog layout shows without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Content is set before the findViewById calls below, which search this dialog's
            // layout.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // BOTONES DIALOG INICIO  /////////////////////////////////
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }});

            // Exit raises isCanceled first so the paused timer cannot navigate. Then
            // finishAffinity closes this task's activities and the plan screen
            // Clase6Nivel1Entreno22 is started again.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { isCanceled = true; dialog.dismiss(); finishAffinity(); startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));}});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }});
            // BOTONES DIALOG FINAL  /////////////////////////////////

            // muestra dialog
            dialog.show();
        }}
    // FIN CLASE DIALOGO SI QUIERES CERRAR RUTINA  ///////////////////////////////////////



    // INICIO skip back button INICIO   ///////////////////////////////////////
    @Override
    public void onBackPressed() {
        // activa ventana dialogo
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        // Back never leaves directly. It opens the same confirmation as the close button and
        // pauses the countdown behind it.
        gifImageView.stopAnimation();isPaused = true;
    }
    // INICIO skip back button FINAL   ///////////////////////////////////////


    // INICIO METODO CHRONOMETRO INICIO   ///////////////////////////////////////
    private void onCountdownFinish(){
        // Clears the circle, because the last tick seldom lands on exactly 0 ms and would leave a
        // small arc.
        progressBar.setProgress(0);

        // Indicar si se tiene activado el Pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle setting defaults to on when it has never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        //INICIO VOZ
        if (sharedPref.getBoolean("voz", true)){ //LEER BOLEANO
            String pausa = getResources().getString(R.string.pausa); // guarda texto en variable
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente); // inicia la variable
        }  //FIN VOZ

        // A timer that runs out ends the same way as the next-exercise button: it speaks the next
        // exercise name and goes to Pause_4.
        Intent intent = new Intent (MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing removes this exercise from the back stack, so back from the pause screen does
        // not return to a stale timer.
        finish();
    }
    // FIN CHRONOMETRO

    // ANUNCIOS INICIO   ////////////////////////////////////////
    private void setUpBottomBanner(){
        // INICIO Anuncios bottom
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is built with DEVICE_ID added as a test device.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // FIN Anuncios bottom
    }
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        super.onResume();
        // Resume ads if applicable.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads if applicable.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy means no further tick or finish runs from this timer for a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ads if applicable.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    // ANUNCIOS FIN   //////////////////////////////
} // FIN DE CLASE
