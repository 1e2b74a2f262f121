package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before the exercise in MainActivity11. It runs a 40 s countdown that opens
 * MainActivity11 and clears the task when it ends. Left returns to MainActivity10, right skips
 * straight to MainActivity11, and leaving through the close dialog also tries to show an
 * interstitial.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Loaded in onCreate and reloaded after each close. Only the close dialog's exit button shows
     * it.
     */
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    /**
     * Set by every pause source and cleared only by continue. Ticks that see it stop their timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving, so a timer that is still scheduled stops on its next tick and its onFinish
     * does not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Remaining time in ms at the last live tick, and 0 until the first one. Continue starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView buttonInfo;

        // Fixed orientation means rotation does not recreate the activity, which would rerun
        // onCreate and restart the countdown from 40 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the animation and marks the workout as paused before the info dialog
                // opens, so the timer stops on its next tick and the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(Pause_11.this);
            }
        });


        /** INICIO SONIDO Y VOZ **/



        ejercicio0Name = getResources().getString(R.string.z65);
        // The next exercise's name, spoken when the countdown ends or right is pressed.
        // ejercicio0Name, set just above, is the previous one.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";



        /**INICIO CLASE**/

        TextView textTitulo;

        //Poner en el titulo como texto el nombre del ejercicio

        textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // introducir el gif en el gifView y empezar animación
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed. The view then keeps no GIF, and
        // the title and timer still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /**CABECERA**/

        // poner imagen de la cabecera y colorear rojo
        ImageView imageViewColor = findViewById(R.id.ejer11);

        imageViewColor.setImageResource(R.drawable.ic_ejercicios);
        imageViewColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // poner una imagen porque si no se ve el circulo de la cabecera
        ImageView cabecera = findViewById(R.id.image);
        cabecera.setImageResource(R.drawable.clases_05);

        /**DESCRIPTION**/

        //pasar a otra clase para mostrar la descripcion del ejercicio
        final String titu = ejercicioName;
        // Final copies captured by the detail listener, fixed at these values.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //asignar al texto del link ir a ejercicios
        LinearLayout linkInfo;

        linkInfo =  findViewById(R.id.info);

        linkInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail screen opens on top of this one with the timer paused. Returning here
                // does not resume it; the continue button must be pressed.
                isPaused = true;
                Intent detailIntent = new Intent(Pause_11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);

            }
        });

        // publicidad

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        /**TEMPORIZADOR**/

        TextView textCuenta;

        // asignar texto debajo de la cuenta atrás
        textCuenta = findViewById(R.id.textPausa);
        textCuenta.setText(R.string.preparate);

// inicializar sharepreferend
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // asignar duración del ejercicio
        String durationString = "40";

        // convertir la duración en segundos a entero
        duration = Integer.parseInt(durationString);

        // incicializar barra de progreso
        progressBar = findViewById(R.id.progressBar);
        //girar barra de progreso 180º
        progressBar.setRotation(180);

        // inicializar las variables del reloj
        textView = findViewById(R.id.timer);

        /**TTS**/
        ttsManager = new TTSManager();
        // Set up before the countdown starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);





        /** TEMPORIZADOR **/


        // pasar de segundos a milisegundos
        long millis = duration * 1000L;

        // Ticks every 100 ms so the progress bar moves smoothly. The text still shows whole
        // seconds through integer division.
        countDownTimer = new CountDownTimer(millis, 100) {

            // evento que se repite segun pasa el tiempo
            public void onTick(long millisUntilFinished) {

                // A tick arriving after pause or cancel stops this timer for good; it is never
                // restarted. Resuming always builds a new timer from timeRemaining, so the two
                // timers cannot run side by side.
                if (!isPaused && !isCanceled) {
                    // poner el reloj en la interfax
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and anything under 400 ms gives 0. The bar is rotated, so it drains
                    // toward its start.
                    progressBar.setProgress(progress);

                    // almacenar el tiempo restante para usarlo en el reloj
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside onTick ends this timer without running onFinish, so
                    // no navigation to MainActivity11 happens from it.
                    cancel();
                }
            }

            // funcion que ejecuta al terminar el reloj
            public void onFinish() {
                // Guards against a pause or cancel that arrives after the last tick. Without it
                // the whistle and the navigation would still happen.
                if (isPaused || isCanceled) return;

                /** SONIDO **/

                /* Reproducir pitido al terminar */
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                /* Reproducir voz captada al terminar */
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }



                /**PASAR ACTIVIDAD**/

                // poner progreso en cero
                progressBar.setProgress(0);

                // pasar de activity
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);

                // desactivar animacion entre activities
                overridePendingTransition(0,0);

                // cerrar el activity restante
                finishAffinity();
            }
        }.start();



        /**BOTONES**/

        //botón cerrar rutina

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_11.this);
                // Pauses the workout while the close dialog is up. Dismissing the dialog leaves it
                // paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //botón compartir

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        // botón de continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                /* Reproducir voz captada al pulsar */
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the animation restarts. The preference check
                    // mirrors the pause button.
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well keeps the new timer from stopping itself on its
                // first tick.
                isCanceled = false;



                // Copies the field into a local before the new timer starts. The timer counts down
                // from this value, so every pause and continue resumes where the last tick left
                // off.
                long timeRemaining = Pause_11.this.timeRemaining;
                if (countDownTimer != null) {
                    // A timer paused less than one tick ago may still be scheduled. Without this
                    // cancel it could reach onFinish now that the flags are cleared and open
                    // MainActivity11 a second time.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // evento que se repite segun pasa el tiempo
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // poner el reloj en la interfax
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor still uses the full 40 s, so the bar keeps its scale
                            // after resuming: 12000 ms left gives 30.
                            progressBar.setProgress(progress);

                            // almacenar el tiempo restante para usarlo en el reloj
                            Pause_11.this.timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // funcion que ejecuta al terminar el reloj
                    public void onFinish() {
                        // Same guard as the first timer: a late pause or cancel stops the whistle
                        // and the navigation.
                        if (isPaused || isCanceled) return;


                        /** REPRODUCIR SONIDO FINAL**/

                        /* Reproducir voz captada */
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }


                        /**PASAR ACTIVIDAD**/

                        // poner progreso en cero
                        progressBar.setProgress(0);

                        // pasar de activity
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);

                        // desactivar animacion entre activities
                        overridePendingTransition(0,0);

                        // cerrar el activity restante
                        finishAffinity();
                    }
                }.start();

            }
        });

        /**PAUSA**/

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // and its last stored timeRemaining is the value used to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                /* Reproducir voz captada al pulsar */
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }

        });



        /**IR ANTERIOR**/

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick. Otherwise
                // its onFinish could still start MainActivity11 after the user has moved away.
                isPaused = true;
                isCanceled = true;

                /* Reproducir voz que rueda */
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise (R.string.z65) because this button
                    // goes back to MainActivity10.
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is finished, unlike the timer's finishAffinity, so earlier
                // screens stay on the stack.
                finish();
            }
        });


        /**IR SIGUIENTE**/

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the running timer, as the left button does. The destination,
                // MainActivity11, is the same one onFinish would open.
                isPaused = true;
                isCanceled = true;

                /* Reproducir voz que rueda */
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Goes to the same MainActivity11 as onFinish, but finishes only this activity
                // instead of the whole task.
                finish();
            }
        });


        /**PUBLICIDAD**/

        // Anuncio intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id must be set before the first loadAd in requestNewInterstitial below.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The result of isLoaded() is discarded, so this call has no effect on the flow.
        mInterstitialAd.isLoaded();

        // cuando se cierra el anuncio solicitar uno nuevo
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // solicitar el anuncio
        requestNewInterstitial();


    }
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even if the workout is paused,
        // because this does not check isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Stops the GIF while the activity is hidden. The countdown keeps running in the
        // background unless it has been paused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It asks for confirmation through the same dialog as the
        // close button and pauses the countdown meanwhile.
        new Pause_11.DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**PUBLICIDAD**/


    // Solicitar anuncio intersticial

    private void requestNewInterstitial() {
        // Registers DEVICE_ID as a test device so that requests from that device are served test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each call starts a fresh load. onAdClosed calls it again, so a new ad can be ready for
        // the next show.
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called once from onCreate, after mBottomBanner has been found in the layout.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd was already called, and both handlers are empty.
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
        // The null checks guard the lifecycle callbacks in case the banner was never found in the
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
        // Stops a still-scheduled timer, so it cannot tick against destroyed views or open
        // MainActivity11 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**DIALOGO CERRAR RUTINA**/

    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background. Constructing the
         * object is enough to display the dialog, so callers do not keep the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Importar vista del diseño custom
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Obtén los componentes del cuadro de diálogo
            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Programa los botones que deben ejecutar
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Cierra el cuadro de diálogo
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears the task first and then starts the training overview, so the new
                    // activity is the only one the user returns to. isCanceled stops the countdown
                    // on its next tick.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
                    // show() displays the interstitial only if one has loaded by now;
                    // requestNewInterstitial keeps asking for a new one after each close.
                    mInterstitialAd.show();

                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Cierra el cuadro de diálogo
                    dialog.dismiss();


                }
            });

            //Muestra el cuadro de dialogo
            dialog.show();
        }

    }

}
