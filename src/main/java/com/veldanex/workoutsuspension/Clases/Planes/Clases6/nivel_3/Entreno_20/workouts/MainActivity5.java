/*
 * Runs one timed exercise on the shared activity_clase_ejercicio layout. onCreate loads the
 * exercise strings, the GIF from assets, the tool icon and the button handlers, then starts a
 * 35-second CountDownTimer that ticks every 100 ms. The first timer, the timer rebuilt by the
 * continue button, and the navigation handlers all share isPaused, isCanceled and timeRemaining: a
 * tick cancels its timer once either flag is set, and onFinish acts only while both are clear. The
 * screen can be left three ways: back to Pause_5 with the left arrow, forward to Pause_6 with the
 * right arrow or when time ends, or to the plan screen through the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen of the workout. A countdown drives a progress bar and a seconds label.
 * Pausing stops ticking, resuming restarts from the saved time, and when time runs out the app
 * moves on to Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It is the progress divisor in both
     * timers.
     */
    private int duration ;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by each handler that interrupts the exercise and cleared only by the continue button.
     * Ticks and onFinish check it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a tick that arrives afterwards cancels the timer and
     * onFinish skips the move to Pause_6.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;


    /**
     * ejercicioNext is the exercise name spoken when moving forward, either from the right arrow
     * or at the end of the countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the portrait lock, a rotation would recreate the activity and rerun onCreate,
        // restarting the countdown from 35 seconds.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Diálogo informativo
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog does not resume anything; only the continue button clears
                // isPaused.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(MainActivity5.this);
            }
        });

        //Variables con los datos del ejercicio
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        // Used only in the "pausa" spoken cue for moving forward.
        ejercicioNext = getResources().getString(R.string.z49);

        /*Ocultamos el dibujo correspondiente a los ejercicios que no existen en este nivel*/
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        // This screen hides the five icons ejer11 to ejer15.
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);


        /*Imagen de la clase*/
        ImageView imageView = findViewById(R.id.image); imageView.setImageResource(R.drawable.clases_06);

        /*Titulo con el nombre del ejercicio*/
        TextView titulo = findViewById(R.id.titulo); titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array. An IOException is swallowed, which
            // leaves the view blank while setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Abrimos la activity "Detail" con info sobre el ejercicio
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /*Herramienta*/
        ImageView imageViewHerramienta = findViewById(R.id.ejer5); imageViewHerramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // sharedPref must be set here, before any handler or timer callback reads the "voz" or
        // "pito" flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "35";
        // The fixed string parses to 35 seconds.
        duration = Integer.parseInt(durationStr);

        // The field is declared near the end of the class; it is assigned here before
        // setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning while the timer runs keeps two timers from ticking at the same time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This is the remaining time in milliseconds as of the last tick before the pause.
                long totalMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling guarantees the old timer can no longer call back once the new one
                    // starts.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con los segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcular la progresión del contador y actualizar el progreso de la barra de progreso
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            // The divisor is duration * 10 = 350, so 28000 ms gives 80 and 349 ms
                            // gives 0. Since it always uses the full 35 s, a resumed bar continues
                            // from where it stopped.
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante actual
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el contador si está pausado o cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ran out after a pause or after leaving must not open
                        // Pause_6 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so the spoken cue plays unless the user has turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech1);
                }
                // The running timer sees this flag on its next tick, within 100 ms, and cancels
                // itself.
                isPaused = true;
            }
        });

        //Abrimos PauseActivity
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any pending tick and block onFinish. Pause_5 then opens without
                // animation, and finish keeps back from returning to this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Abrimos PauseActivity
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but moves forward to Pause_6 and announces the next
                // exercise. This matches what happens when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the wrapper shows the dialog; the returned instance is not kept.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser covers this screen, so the GIF and countdown are paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*Iniciamos el contador atrás*/
        progressBar = findViewById(R.id.progressBar);
        // Rotar la barra de progreso en 180 grados
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is set up before the countdown starts, so the end cue can be spoken.
        ttsManager.init(this);

        // Calcular la duración total del contador en milisegundos
        long totalMilliseconds = duration * 1000;

        // Iniciar el contador
        countDownTimer = new CountDownTimer(totalMilliseconds, 100) {
            // The total here is 35 * 1000 = 35000 ms. textView and progressBar were assigned just
            // above, before start, because each tick writes to them.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcular la progresión del contador y actualizar el progreso de la barra de progreso
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    // At the first tick, about 35000 ms / 350 gives 100, and the value falls by 1
                    // every 350 ms.
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el contador si está pausado o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only an uninterrupted countdown moves on to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //Vuelve a arrancar el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts; a paused countdown still waits for the continue button.
        gifImageView.startAnimation();
    }

    //Detiene el gif
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Abrimos diálogo para salir
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses, instead of finishing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Diálogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog in one step.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, just like the close icon, and the
            // workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any tick that is still pending. finishAffinity closes this
                    // screen and those beneath it in the task, so back from the freshly started
                    // plan screen does not walk through earlier workout screens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the workout resumes only from the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called when the countdown reaches zero. It resets the bar, optionally whistles ("pito",
     * default true) and speaks the next exercise, then replaces this screen with the Pause_6 rest
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(textToSpeech);
        }
        // Finishing after the start keeps back on Pause_6 from returning to this finished
        // exercise.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Anuncios
    private AdView mBottomBanner;

    /**
     * The listener overrides its callbacks with empty bodies, so the banner never changes this
     * screen's state.
     */
    private void setUpBottomBanner() {


        //Carga y muestra anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    //Resume
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume and pause follow the activity's own lifecycle callbacks.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    //Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks from reaching the views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }
}
