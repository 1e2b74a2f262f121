package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen of the workout: a countdown of duration seconds that can be paused and
 * resumed. Going back opens Pause_10; going forward or finishing the countdown opens Pause_11.
 */
public class MainActivity10 extends AppCompatActivity {
    //Google ADMob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device get
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;


    /**
     * Created near the end of onCreate. The handlers that speak only run after onCreate returns,
     * so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Assigned in onCreate before the first timer starts, since every tick writes to this bar and
     * to textView.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Seconds for one exercise. It sets both the initial countdown length and the divisor that
     * turns remaining milliseconds into a percentage.
     */
    private int duration;
    /**
     * Read by both timers. While true, the running timer cancels itself on its next tick, and
     * CONTINUAR is allowed to start a new one.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by the navigation buttons and the close dialog. Like isPaused, it also stops onFinish
     * from moving on to the next pause screen.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds saved by the last running tick; the resume timer is built from
     * this value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog, the detail screen, sharing and the close dialog all pause the
                // timer first, so the countdown does not keep running while another view is shown.
                gifImageView.stopAnimation();
                isPaused = true;

                //Dialog info ejercicio
                new DialogInfoClases5Nivel3Entreno6(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_22);

        //Imagen rutina
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //Nombre rutina
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;

        // If the GIF asset cannot be read, the error is ignored and the screen carries on without
        // the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies are taken so the info click listener can pass them as extras to
        // DetailActivityClases.
        final String titulo_rutina = ejercicioName;
        final String desc_rutina = ejercicioDesc;
        final String gif_rutina = ejercicioGif;
        final String video_rutina = ejercicioVideo;

        //Imagen ejercicio
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_rutina);
                intent.putExtra("desc", desc_rutina);
                intent.putExtra("gif", gif_rutina);
                intent.putExtra("video", video_rutina);
                startActivity(intent);
            }
        });


        //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio en segundos
        duration = Integer.parseInt("45");

        //Google ADMob
        mBottomBanner = (AdView) MainActivity10.this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        //Botón CONTINUAR
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);

        //Si estamos en pausa al hacer clic, iniciar el entrenamiento
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CONTINUAR does nothing while the countdown is running, so repeated taps cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (timer != null) {
                    // The earlier timer is cancelled before its replacement is built, so only one
                    // countdown writes to the views at a time.
                    timer.cancel();
                }
                //Iniciar o reanudar el temporizador con el tiempo restante
                timer = new CountDownTimer(timeRemaining, 100) {
                    // Ticks arrive about every 100 ms. The seconds text truncates after the cast,
                    // so 44900 ms shows 44 and the final second shows 0.
                    public void onTick(long millisUntilFinished) {
                        // The pause flags are checked on each tick, so pausing takes effect within
                        // about one 100 ms interval; the tick that sees the flag cancels this
                        // timer and leaves timeRemaining at its last saved value.
                        if(!isPaused && !isCanceled)
                        {
                            //Actualice el TextView con el tiempo restante
                            textView.setText(String.valueOf((int) millisUntilFinished / 1000));

                            //Calcular el progreso del temporizador como un porcentaje
                            //Establecer el progreso en el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 449 ms gives 0. The bar runs from 100 down to 0 as time
                            // passes.
                            progressBar.setProgress(progress);

                            //Guarde el tiempo restante para reanudar más tarde
                            timeRemaining = millisUntilFinished;
                        }
                        else { // Cancelar el temporizador cuando está en pausa o cancelado
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The flags are checked again at the finish, so a timer that ends after
                        // pausing, skipping or closing does not also open Pause_11.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    //Anunciar por voz que se reanuda el ejercicio
                    String initialText = getResources().getString(R.string.sn_weiter);
                    //Añadir a la cola de sonido
                    ttsManager.initQueue(initialText);
                }
            }
        });

        //Botón PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause phrase is queued before isPaused is set; the running timer then stops
                // on its next tick.
                gifImageView.stopAnimation();
                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    //Anunciar por voz la pausa
                    String initialText = getResources().getString(R.string.sn_pause);
                    //Añadir a la cola de sonido
                    ttsManager.initQueue(initialText);
                }
                //Configura el temporizador en pausa cambiando la variable "isPaused" a verdadero
                isPaused = true;
            }
        });

        //Boton RETROCEDER// ICONO IZQUIERDA
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Going back sets both flags before leaving, so neither timer can still reach
        // onCountdownFinish and open a second pause screen.
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Set the timer to on hold by changing the “isPaused” variable to true
                isPaused = true;
                //Stop and reset the timer
                isCanceled = true;

                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    //Anunciar por voz la pausa con el nombre del ejercicio
                    String initialText = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name, while going forward announces
                    // the next exercise.
                    String exercise = ejercicioName;
                    //Añadir a la cola de sonido
                    ttsManager.initQueue(initialText + exercise);
                }

                //Abrir nueva pantalla de pausa
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                // Finishing here means Back from the pause screen does not return to this
                // instance.
                finish();
            }
        });

        //Boton SIGUIENTE// ICONO DERECHA
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Set the timer to on hold by changing the “isPaused” variable to true
                isPaused = true;
                //Stop and reset the timer
                isCanceled = true;

                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    //Anunciar por voz la pausa con el nombre del siguiente ejercicio
                    String initialText = getResources().getString(R.string.pausa);
                    // The spoken text is the pause phrase followed by the next exercise name,
                    // joined with no separator.
                    String exercise = ejercicioNext;
                    //Añadir a la cola de sonido
                    ttsManager.initQueue(initialText + exercise);
                }

                //Abrir nueva pantalla de pausa
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                // Skipping ahead opens Pause_11, the same screen reached when the countdown ends
                // on its own.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Dialog cierre rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton COMPARTIR APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout, and it stays paused after returning until CONTINUAR
                // is pressed.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //ProgressBar circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees changes where its drawing starts and which way the
        // remaining time is shown.
        progressBar.setRotation(180);
        //TextView para el tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        //Inicializar la voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Duración del ejercicio en milisegundos
        long mills = duration * 1000;
        //Iniciar el temporizador -> CountDownTimer (tiempo final en milisegundos, intervalo)
        timer = new CountDownTimer(mills, 100) {
            // The first countdown starts from the full duration as soon as onCreate runs, without
            // waiting for CONTINUAR; 45 seconds gives 45000 ms.
            public void onTick(long millisUntilFinished) {
                // The same pause and cancel rule as the resume timer: once a flag is set, this
                // timer cancels itself on its next tick, and a later resume starts a fresh timer
                // from timeRemaining.
                if(!isPaused && !isCanceled)
                {
                    //Actualice el TextView con el tiempo restante
                    textView.setText(String.valueOf((int) millisUntilFinished / 1000));

                    //Calcular el progreso del temporizador como un porcentaje
                    //Establecer el progreso en el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Guardar
                    timeRemaining = millisUntilFinished;
                }
                else { // Cancelar el temporizador cuando está en pausa o cancelado
                    cancel();
                }
            }

            public void onFinish() {
                // Same finish guard as the resume timer: a timer with either flag set never
                // advances to the next pause screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation is restarted each time the screen becomes visible, even when the timer is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while the screen is hidden; the countdown is governed by the
        // flags alone.
        gifImageView.stopAnimation();
    }

    //Boton ATRAS
    @Override
    public void onBackPressed(){
        //Dialog cerrar rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // super.onBackPressed is not called, so Back never leaves this screen directly; it opens
        // the close dialog and pauses instead.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This helper is built only for its side effect: the constructor creates, wires and shows the
     * close-routine dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed without choosing an option, and doing so leaves the
            // workout paused until CONTINUAR is pressed.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses the dialog; the workout stays paused.
                    dialog.dismiss();
                }
            });

            // Leaving marks the timer cancelled, so no later tick or finish on this screen opens a
            // pause screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Stop and reset the timer
                    isCanceled = true;

                    //Cerrar la rutina y volver a la clase
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task
                    // before the class screen is opened.
                    finishAffinity();

                    // The application context is used here because this activity is already
                    // finishing when the intent is created.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing here only dismisses the dialog; the timer restarts only through
                    // the main CONTINUAR button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * This is called by whichever countdown reaches zero. It always moves on to Pause_11 and
     * finishes this screen, so back navigation does not return to a completed exercise.
     */
    private void onCountdownFinish() {
        // Establecer el progreso en cero cuando finalice el temporizador
        progressBar.setProgress(0);

        //Started signal / whistle
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice are each on by default when no preference has been saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Sonido
        if (sharedPref.getBoolean("voz", true)) {
            //Anunciar por voz la pausa con el nombre del siguiente ejercicio
            String initialText = getResources().getString(R.string.pausa);
            // Finishing announces the next exercise, the same text the forward button speaks.
            String exercise = ejercicioNext;
            //Añadir a la cola de sonido
            ttsManager.initQueue(initialText + exercise);
        }

        //Finaliza el temporizador de countdown y pasa al siguiente ejercicio
        Intent intent = new Intent(this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*
     ***** --- ===== S E T U P ADMOB - LARGE BANNER ===== --- *****
     */
    @SuppressWarnings("deprecation")
    private void setUpBottomBanner() {
        // Crear un AdRequest anuncio.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Prepara el banner inferior a ADMob.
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
        // The null checks keep these lifecycle callbacks from failing if the banner view was not
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * The banner is paused together with the activity and resumed in onResume.
     */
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
            // Cancelling on destroy keeps a timer that is still running from ticking against views
            // of a finished screen.
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
