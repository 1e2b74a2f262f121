/*
 * Runs one timed exercise step of a workout: it shows the exercise's name and GIF, counts down 20
 * seconds on a text view and a progress bar, and then opens the next pause screen. Two boolean
 * fields drive the countdown and are shared by every click handler and timer. Handlers set
 * isPaused or isCanceled, and the running timer cancels itself when it sees them, while
 * timeRemaining records where a resumed timer should start. Finishing the countdown or pressing
 * forward opens Pause_6, pressing back opens Pause_5, and each of these finishes this activity.
 * Spoken cues and a whistle depend on the "voz" and "pito" preferences, and banner and
 * interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set to 20 seconds in onCreate and used twice: once to build the 20000 ms start time and
     * again as the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every handler that interrupts the exercise (info, detail, pause, close,
     * share, back, forward), and cleared only by the continuar button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is being left, so that a timer callback arriving afterwards neither
     * updates the views nor launches the next screen.
     */
    private boolean isCanceled = false;
    /**
     * The milliseconds left as of the last tick that ran unpaused; continuar restarts the
     * countdown from this value. Because it only changes on ticks, it can lag the real time by up
     * to one 100 ms interval.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientación vertical fija
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Contenido

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Fragmento de info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the pause flag, so the countdown cancels itself on its
                // next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(MainActivity5.this);
            }
        });

        /*****************************************************************************************
         *SEGÚN POSICIÓN DE EJERCICIO*/
        ejercicioName = getResources().getString(R.string.z38); // nombre ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_z38); // Descripción ejercicio actual
        // The asset file name, which is read into the GIF view below and also handed to the detail
        // screen.
        ejercicioGif ="z38.gif"; // GIF ejercicio actual
        ejercicioVideo="8XToAM3I8YE"; // Video ejercicio a mostrar
        ejercicioNext = getResources().getString(R.string.z73); // Siguiente ejercicio


        // Miniatura
        ImageView miniatura = findViewById(R.id.image);
        miniatura.setImageResource(R.drawable.clases_06);

        // Título ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Inicializar la variable gifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Leer ejercicio GIF
        try {
            // Reads the whole asset into memory before handing it to the view. If the read throws
            // an IOException, the view stays empty and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) {
            // Si no se puede leer el GIF se continúa sin animación
        }

        // Final local copies that the detail listener below captures, so it can build its intent
        // when it is clicked.
        final String title =ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView icono5 = findViewById(R.id.ejer5);
        icono5.setImageResource(R.drawable.ic_tool_8);

        /*****************************************************************************************/

        // Icono info
        LinearLayout info5 = findViewById(R.id.info);

        // Lanza la descripción
        info5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                // The detail screen receives four extras under the keys titulo, desc, gif and
                // video, all of which describe the current exercise.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        /*****************************************************************************************
         *Tiempo del ejercicio
         */
        // Obtenemos los ajustes por defecto
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija en segundos
        duration =
                Integer.parseInt(

                        "20"

                );
        //*Tiempo en segundos convertido a milisegundos
        final long startTime = duration * 1000;
        /*****************************************************************************************/



        /*****************************************************************************************
         *BANNER*/
        // Obtenemos referencia del ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Configuramos bannerl
        setUpBottomBanner();
        /*****************************************************************************************/



        /*****************************************************************************************
         *CONTINUAR*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the press unless the exercise is paused. This stops a second timer from
                // being created while one is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                //start timer with remaining time
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that only one timer writes to timeRemaining and
                    // the views. An old timer that is not cancelled would also try to call
                    // onCountdownFinish.
                    countDownTimer.cancel();
                }
                // Starts a fresh countdown from the saved remaining time, ticking every 100 ms.
                // For example, pausing at 12.3 s resumes at 12300 ms, and the text shows 12.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Every timer checks the shared flags on each 100 ms tick and cancels
                        // itself, so pausing takes effect on the next tick.
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Turns the remaining time into a percentage of the full duration.
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50, and 150 ms gives 0.
                            int progNum = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progNum);
                            //update remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // When a flag is set, onFinish returns early, so a cancelled or
                        // interrupted countdown does not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }

                }.start();

                // Speaks the resume phrase only when the "voz" preference is true or missing,
                // because the default is true.
                if (sharedPref.getBoolean("voz", true)) { // si el ajuste VOZ es 'true'...
                    // voz motivadora
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });
        /*****************************************************************************************/



        /*****************************************************************************************
         *PAUSA*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly. It only sets the flag, and the timer
                // stops itself on its next tick, leaving the last value in timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) { // si el ajuste VOZ es 'true'...
                    // voz motivadora
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        /*****************************************************************************************/



        /*****************************************************************************************
         *ATRÁS*/
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the running timer stops and any later onFinish is ignored
                // while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // si el ajuste VOZ es 'true'...

                    String textoPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, because back
                    // returns to the pause screen before this exercise.
                    ttsManager.initQueue(textoPausa + name);
                }
                // Back leads to Pause_5, while forward and the natural end of the countdown both
                // lead to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // para que no de efecto deslizante
                // Finishes this activity so it is not left on the back stack behind the pause
                // screen.
                finish(); // cerramos actividad

            }
        });
        /*****************************************************************************************/



        /*****************************************************************************************
         *SIGUIENTE*/

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // si el ajuste VOZ es 'true'...

                    String textoPausa = getResources().getString(R.string.pausa);
                    // Forward announces the next exercise, which is the same phrase that
                    // onCountdownFinish speaks.
                    String next = ejercicioNext;
                    ttsManager.initQueue(textoPausa + next);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // para que no de efecto deslizante
                finish(); // cerramos actividad

            }
        });

        //BOTÓN CERRAR DIÁLOGO DE CERRAR RUTINA
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the confirmation dialog. The exercise stays paused until the user
                // picks continuar on this screen or leaves through the dialog.
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTÓN COMPARTIR
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            /* Metodo que hace que al pulsar el botón, se abra el menú*/
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text message and pauses the exercise while
                // the chooser is shown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                        "id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        /*****************************************************************************************
         *PROGRESSBAR*/
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees so that it drains from the other side as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Motor de voz
        ttsManager = new TTSManager();
        // The speech engine is created before the first timer starts. The click handlers that use
        // ttsManager can only run after onCreate returns, by which point it is already set.
        ttsManager.init(this);

        //start timer with full time
        long millisUntilFinished = startTime;
        // The first countdown starts from the full 20000 ms. Its callbacks follow the same flag
        // rules as the one that continuar creates.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Uses the same percentage formula as the resumed timer, so the bar stays
                    // continuous across a pause and resume.
                    int progNum = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progNum);
                    //update remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Only a countdown that runs out without interruption reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }

        }.start();

        /*****************************************************************************************/

        /*****************************************************************************************
         *INTERSTICIAL*/
        // Obtenemos una referencia al AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the ad unit ID and settings for interstitial ad
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Requests a new ad each time the interstitial closes, so one can be shown again later.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load, which the exit button in DialogCerrarRutina can show later.
        requestNewInterstitial();
        /*****************************************************************************************/
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the exercise and asks for
        // confirmation through the close dialog.
        new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from a timer's onFinish when neither flag is set. It plays the optional whistle
     * and spoken cue and then moves on to Pause_6.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick may have left a small nonzero value on
        // it.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) { // si el ajuste PITO es 'true'...
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) { // si el ajuste VOZ es 'true'...

                    // The spoken text is the pause phrase joined directly to the next exercise's
                    // name, with nothing added between them.
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // para que no de efecto deslizante
        // Finishing here keeps the completed exercise off the back stack.
        finish(); // cerramos actividad
    }



    /**********************************************************************************************/
    // BANNER */
    // Configuración y carga del banner
    private void setUpBottomBanner() {
        // Cargamos el AD
        //Creación de solicitud de anuncio.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Starts loading the banner as soon as onCreate calls this method. The listener is
        // attached after the load request.
        mBottomBanner.loadAd(adRequest);
        // Escuchamos los eventos del AD
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }

    // Requerido para manejar el ciclo de vida del AdView
    @Override
    public void onResume() {
        super.onResume();
        // Guarded by a null check because the banner field is only assigned partway through
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Requerido para manejar el ciclo de vida del AdView
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Requerido para manejar el ciclo de vida del AdView
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and onFinish from touching the views or starting Pause_6
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     *INTERSTICIAL*/
    /**
     * Creación y carga de solicitud de anuncio.
     */
    private void requestNewInterstitial() {


        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // Reloads the same interstitial object. This is called once from onCreate and again after
        // each time the ad closes.
        mInterstitialAd.loadAd(adRequest);
    }
    /**********************************************************************************************/

    private class DialogCerrarRutina {

        /**
         * Building an instance is enough to show the dialog, because the constructor sets up the
         * buttons and calls show at the end. No reference to it needs to be kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so that only the dialog layout's own shape
            // is visible, with no title bar.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView boton_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button boton_salir = dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = dialog.findViewById(R.id.buttonContinuar);

            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown resumes only through the continuar button on the main screen.
                    dialog.dismiss();
                }
            });

            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Finishes this activity and every activity below it in the task before
                    // opening the workout's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    // Marks the exercise as cancelled so that a timer callback arriving after
                    // leaving does not open Pause_6.
                    isCanceled = true;
                }
            });

            boton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }
}
