package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.DialogInfoClases5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of this workout. It plays the exercise GIF, counts down 40 seconds, and
 * speaks through TTSManager while the "voz" preference is on. The end of the countdown and the
 * right button both go to Pause_9. The left button goes to Pause_8.
 */
public class MainActivity8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Every tick of whichever timer is running reads this flag. Any handler that covers or leaves
     * the screen sets it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * This is set only when the screen is being left. Like isPaused, it stops the next tick, and
     * it also keeps onFinish from navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * This is the remaining time in ms, written only by ticks that pass the flag checks. It starts
     * at 0, and the continue button resumes from it.
     */
    private long timeRemaining = 0;
    /**
     * This is in whole seconds. duration*10 is the progress divisor, so it must stay above 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioVideo, ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif;
    ImageView ejer6, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait so that turning the device does not recreate the activity, which would
        // run onCreate again and build a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // The info dialog pauses the exercise like the pause button does. The timer stops on
            // its next tick, and only the continue button starts it again.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno13(MainActivity8.this);
            }
        });




        // *******************************************
        // START DETALLES DEL EJERCICIO ACTUAL
        // *******************************************

        // Nombre del ejercicio
        ejercicioName =  getResources().getString(R.string.z37);

        // Descripción
        ejercicioDesc =  getResources().getString(R.string.Desc_z37);

        // GIF
        ejercicioGif =  "z37.gif";

        // Video
        ejercicioVideo =  "rOmAC7jScvU";

        // Siguiente ejercicio
        ejercicioNext =  getResources().getString(R.string.z89);


        // *******************************************
        // FIN DETALLES DEL EJERCICIO ACTUAL
        // *******************************************


        // *******************************************
        // START EJERCICIOS EN ESTE ENTRENO (MENU)
        // *******************************************

        ejer11 = findViewById(R.id.ejer11);
        // Entries 11 to 15 of the exercise menu are hidden because this workout uses fewer
        // exercises.
        ejer11.setVisibility(ImageView.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(ImageView.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(ImageView.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(ImageView.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(ImageView.GONE);




        // *******************************************
        // FIN EJERCICIOS EN ESTE ENTRENO (MENU)
        // *******************************************


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exercise still runs with its timer, just
        // without the animation.
        try {
            // Cargar un GIF desde assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into a single byte array, which is the form setBytes takes.
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si falla la carga, se continúa sin GIF
        }

        // Fin GIF





        // *******************************************
        // START ZOOM GIF
        // *******************************************

     final String titulo = ejercicioName ;
     // titulo and these copies are final so that the anonymous click listener below can capture
     // them.
     final String desc = ejercicioDesc ;
     final String gif = ejercicioGif ;
     final String video = ejercicioVideo ;

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras. The timer stays paused while it is shown.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",  desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // This screen is not finished here, so returning from the detail screen shows it
                // again, still paused.
                startActivity(intent);
            }
        });

        // *******************************************
        // FIN ZOOM GIF
        // *******************************************



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // ************************************
        // START TIEMPO DEL SEGUNDO BLOQUE
        // ************************************


        // Duración fija del ejercicio en segundos
        String duracion = "40";
        // The fixed text "40" is parsed to 40 seconds. The timers and the progress scale are all
        // derived from this value.
        duration = Integer.parseInt(duracion);


        // ************************************
        // FIN TIEMPO DEL SEGUNDO BLOQUE
        // ************************************



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be looked up before this call, because setUpBottomBanner loads into
        // it directly.
        setUpBottomBanner();  // Configura el banner al final de la página


        // ************************************
        // START BOTONES INICIALES
        // ************************************


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {  // Botón para reanudar el contador
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown is running, so repeated presses cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before starting, or the new timer would cancel itself
                // on its first tick.
                isCanceled = false;
                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly in case no tick has run since the
                    // pause, which would leave it still scheduled.
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from the last saved remaining time rather than
                // restarting the old one. The old timer has already cancelled itself on its first
                // tick after the pause.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same 0..100 scale as the first timer: the remaining ms
                            // divided by duration*10.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante para poder reanudarlo más tarde
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    // La voz está activada, anunciar la reanudación

                    String texto = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only assigned near the end of onCreate. Click handlers cannot
                    // run until onCreate has returned, so it is set by the time this runs.
                    ttsManager.initQueue(texto );
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() { // BOTÓN PARA PAUSAR EL CONTADOR
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // within 100 ms, and timeRemaining keeps the value from the last tick before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // La voz está activada, anunciar la pausa

                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto );
                }


                isPaused = true;
            }
        });


        // ************************************
        // START BOTONES NUEVOS
        // ************************************


        // *******************************************
        // START BOTONES PARA IR AL EJERCICIO ANTERIOR O AL SIGUIENTE
        // *******************************************

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the running timer stop on its next tick instead of
                // later firing onCountdownFinish and opening Pause_9 as well.
                isCanceled = true; // Detiene el contador

                if (sharedPref.getBoolean("voz", true)) {
                    // La voz está activada, anunciar el ejercicio

                    String texto = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, not the next one, because
                    // Pause_8 leads back into this exercise's sequence.
                    String ejer_next = ejercicioName;

                    // The phrase and the name are joined with nothing between them, so any spacing
                    // has to come from the string resource.
                    ttsManager.initQueue(texto + ejer_next);
                }

                // The left button opens Pause_8 and the right button opens Pause_9. The finish
                // timer uses Pause_9 too.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation. finish() removes this
                // screen, so Back from the pause screen does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The timer is stopped here for the same reason as on the left button, so the
                // finish handler cannot start a second navigation.
                isCanceled = true; // Detiene el contador

                if (sharedPref.getBoolean("voz", true)) {
                    // La voz está activada, anunciar el siguiente ejercicio

                    String texto = getResources().getString(R.string.pausa);
                    String ejer_next = ejercicioNext;

                    ttsManager.initQueue(texto + ejer_next);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // *******************************************
        // FIN
        // *******************************************




        // BOTON CERRAR, COMPARTIR GIF e INFO GIF

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR CON OTROS

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the countdown too. The chooser opens over this screen, and the
                // exercise resumes only through the continue button.
                isPaused = true;

                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // FIN BOTON COMPARTIR

        // FIN



        // ************************************
        // END BOTONES NUEVOS
        // ************************************


        // ************************************
        // START CODIGO FINAL
        // ************************************

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated so that it empties in the opposite direction as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        // progressBar and textView must be set before the timer starts below, because every tick
        // writes to both.
        textView = (TextView) findViewById(R.id.timer);

        // This has to be created before the timer starts, because onCountdownFinish and the button
        // handlers use it to speak.
        ttsManager = new TTSManager();


        ttsManager.init(this);

        // Iniciar el contador
        long duracionMillis = 1000 * duration ;
        // The countdown ticks every 100 ms for duration seconds, so 40 gives 40000 ms. Each tick
        // first checks the pause and cancel flags, so pausing never stops this timer directly. The
        // next tick cancels it, and a cancelled timer does not reach onFinish.
        countDownTimer = new CountDownTimer(duracionMillis, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39". The label reaches "0"
                    // only during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This maps the remaining time onto 0..100. With duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante para poder reanudarlo más tarde
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard covers a pause or a navigation that comes after the last tick, when
                // no tick is left to cancel the timer.
                if (isPaused || isCanceled) return;


                // Se llama cuando termina el contador
                onCountdownFinish();
            }
        };
        // The timer is started last, once the views, duration and ttsManager it uses are all set.
        countDownTimer.start();




        // ************************************
        // END CODIGO FINAL
        // ************************************



    }


    // ************************************
    // GIF
    // ************************************

    @Override
    protected void onStart() {
        super.onStart();
        // Animation is started and stopped with visibility, so the GIF does not play while the
        // screen is in the background.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. isPaused is not set, so the countdown keeps running while
        // the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back asks for confirmation through the close dialog instead of
     * leaving the exercise.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        // The timer is paused while the dialog is open. Closing the dialog does not resume it;
        // only the continue button does.
        isPaused = true;
    }


    // ************************************
    // FIN GIF
    // ************************************

    private void onCountdownFinish() {
        // Código que se ejecuta cuando termina el contador
        progressBar.setProgress(0);
        // Both preferences default to true, so sound and voice are on until the user switches them
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            // El sonido está activado, reproducir sonido
            SoundPool.playWhistle(getApplicationContext());
        }

        // The pause phrase and the next exercise name are joined directly, the same as on the
        // right button.
        if (sharedPref.getBoolean("voz", true)) {
            // La voz está activada, anunciar el siguiente ejercicio

            String texto = getResources().getString(R.string.pausa);
            String ejer_next = ejercicioNext;
            ttsManager.initQueue(texto + ejer_next);
        }

        // Inicias la nueva actividad
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        // No transition animation is shown. finish() drops this screen from the stack, so the
        // pause screen replaces it.
        overridePendingTransition(0, 0);
        finish();
    }


    // *******
    // START DIALOGO PARA CANCELAR TODA LA RUTINA
    // *******

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog straight away. Callers create an instance
         * only for this effect and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // requestWindowFeature must come before setContentView, because Android throws if a
            // feature is requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by Back or by touching outside simply dismisses the dialog. The exercise
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            // The window's default background is replaced with a transparent one, so only the
            // layout draws.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView image_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            image_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Closing the dialog leaves the exercise paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The timer is stopped before the task is cleared, so it cannot open Pause_9
                    // after leaving.
                    isCanceled = true;
                    // finishAffinity closes every activity of the workout in this task. The
                    // workout overview is then started fresh.
                    dialog.dismiss();
                    finishAffinity();
                    // This call still works after finishAffinity, because the activity is only
                    // marked as finishing. The workout overview is then started as the new screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno13.class));
                }
            });
            // Like the close icon, this only dismisses the dialog. The countdown stays paused
            // until the screen's continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // *******
    // FIN DIALOGO PARA CANCELAR TODA LA RUTINA
    // *******




    // Esta función carga el banner y crea la solicitud de anuncio. Si deseas agregar campos específicos a la orientación del usuario, este es el lugar para hacerlo. También puedes agregar configuraciones de prueba en este lugar.


    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The ad is requested only from onCreate. onResume, onPause and onDestroy then keep this
        // view in step with the activity lifecycle.
        mBottomBanner.loadAd(adRequest);

        // Establecer un oyente de anuncios.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Codigo que se ejecuta cuando un anuncio se ha cargado
            }

            @Override
            public void onAdClosed() {
                // Código que se ejecuta cuando un usuario pierde el foco del anuncio
            }

        });
    }

    // Reanuda y pausa el banner junto con la actividad.

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls harmless if they run without a banner view.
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

    // Cuando la actividad es destruida, usa ese momento para destruir
// el banner.


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops ticks from writing to the views of a destroyed activity and
            // keeps onFinish from opening Pause_9 after the screen is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Destroying the banner with the activity releases the ad view's resources.
            mBottomBanner.destroy();
        }
    }

}
