/*
 * Runs one timed exercise step of a workout routine. It shows the exercise gif from assets and
 * counts down 45 seconds with a text readout and a progress bar. When time runs out it plays a
 * whistle, speaks the next exercise's name and opens Pause_13. The pause, info, detail, share,
 * back and close actions set isPaused, and the running timer sees the flag on its next tick and
 * cancels itself; timeRemaining keeps the last ticked value so the resume button can start a fresh
 * timer from there. Spoken cues and the whistle each depend on a boolean preference that defaults
 * to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen is driven by two flags that both timers read: isPaused stops the countdown until
 * resume, and isCanceled marks that this screen is being left.
 */
public class MainActivity12 extends AppCompatActivity {

    //Instancia de los elementos a utilizar
    private GifImageView gifImageView;
    /**
     * Passed to the ad request as a test device id, so that device receives test ads rather than
     * live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick and onFinish; only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen, so a timer still alive can neither update views nor
     * reach onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the resume button uses it as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; besides giving the initial milliseconds it scales the
     * progress formula, so both timers read this field rather than their local duration.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Title, description, gif file and video id go to the detail screen; ejercicioNext is spoken
     * when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Si el usuario pulsa el botón de atrás
    @Override
    public void onBackPressed() {
        //Se abre el cuadro de dialogo
        new DialogCerrarRutina(MainActivity12.this);
        //El gif se detiene
        gifImageView.stopAnimation();
        //La actividad se pausa
        isPaused = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //La actividad en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before every findViewById below, or those lookups return null.
        setContentView(R.layout.activity_clase_ejercicio);

        //Click botón información
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //El gif se detiene
                gifImageView.stopAnimation();
                //La actividad se pausa
                isPaused = true;
                // The dialog is shown from its constructor, so only the instance is needed here.
                new DialogInfoClases4Nivel3Entreno1(MainActivity12.this);
            }
        });

        //Ejercicios
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        // File name inside the app's assets folder, read into memory further down.
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_12);

        //Cargar la imagen principal
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        //Cargar titulo del ejercicio
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        // Cargar gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the gif view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final local copies of the exercise fields, taken at this point, which the detail
        // listener captures.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //Icono del ejercicio y detalles
        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //El gif se detiene
                gifImageView.stopAnimation();
                //La actividad se pausa
                isPaused = true;

                // The four extras are keyed titulo, desc, gif and video for the detail screen.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);


        //Contador - info
        duration = Integer.parseInt("45");

        //Mostrar Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since the method loads the ad into it.
        setUpBottomBanner();

        //Reanudar el ejercicio
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against starting a second timer when the countdown is already running.
                if (!isPaused) return;
                //El gif se inicia
                gifImageView.startAnimation();
                //La actividad se inicia
                isPaused = false;
                isCanceled = false;

                // This local is in milliseconds and shadows the seconds field, which the progress
                // formula reaches through MainActivity12.this.duration.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have cancelled itself yet if no tick arrived since the
                    // pause, so it is stopped before being replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels itself. A pause therefore takes
                        // effect within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration times 10, giving a 0 to 100 scale: with 45
                            // seconds it is 450, so 45000 ms gives 100, 22500 gives 50 and 449
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //Cuando termine la cuenta atrás
                        onCountdownFinish();
                    }
                }.start();


                if(sharedPref.getBoolean("voz", true)){
                    //TextToSpeech continuar
                    String dicho = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(dicho);
                }
            }
        });

        //Pausar el ejercicio
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // The timer is not cancelled here; the next tick sees isPaused and cancels it, and
            // timeRemaining keeps the value to resume from.
            @Override
            public void onClick(View v) {
                //El gif se detiene
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    //TextToSpeech pausa
                    String dicho = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(dicho);
                }

                //La actividad se pausa
                isPaused = true;
            }
        });

        //Ejercicio anterior
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //La actividad se pausa
                isPaused = true;
                // Without isCanceled an old timer could still tick or finish after this screen is
                // gone.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pausa text followed by this exercise's own name.
                    String dicho = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(dicho);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0,0);
                // Removes this screen so going back from the pause screen doesn't return to a
                // stopped exercise.
                finish();
            }
        });

        //Siguiente ejercicio
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //La actividad se pausa
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String dicho = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(dicho);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Cerrar la Rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gif and countdown stay stopped while the dialog is up; they resume only
                // through the resume button.
                new DialogCerrarRutina(MainActivity12.this);
                //El gif se detiene
                gifImageView.stopAnimation();
                //La actividad se pausa
                isPaused = true;
            }
        });

        //Compartir la Rutina
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //El gif se detiene
                gifImageView.stopAnimation();
                //La actividad se pausa
                isPaused = true;

                //Compartir
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the target app on each share.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        //ProgressBar con posición invertida
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar, so it shrinks from the other end as progress falls from 100 toward 0.
        progressBar.setRotation(180);

        //TextView para mostrar el tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        //TextToSpeech
        ttsManager = new TTSManager();
        // Click listeners above can only fire after onCreate returns, by which point ttsManager is
        // set and initialised.
        ttsManager.init(this);


        //Detalles CountDownTimer
        long duration = this.duration * 1000; // Multiplicado con 1000 ( 1000 ms = 1 segundo)
        // Same tick and finish logic as the resume timer; a change to one must be copied to the
        // other.
        countDownTimer = new CountDownTimer(duration, 100) {

             @Override
             public void onTick(long millisUntilFinished) {
                 if (isPaused || isCanceled) {
                     cancel();
                 } else {
                     textView.setText(String.valueOf(millisUntilFinished / 1000));
                     int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                     progressBar.setProgress(progress);
                     timeRemaining = millisUntilFinished;
                 }
             }

             @Override
             public void onFinish() {
                // A paused or cancelled timer must not advance the routine.
                if (isPaused || isCanceled) return;
                //Cuando termine la cuenta atrás
                onCountdownFinish();
             }
        }.start();

    }

    @Override
    protected void onStart() {
        // Restarts the gif whenever the screen becomes visible, including on return from the
        // detail screen, whatever isPaused holds; the countdown itself stays stopped until resume.
        super.onStart();
        //Iniciar el gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the animation while the screen is hidden.
        super.onStop();
        //Detener el gif
        gifImageView.stopAnimation();
    }


    //Cuando termine la cuenta atrás
    private void onCountdownFinish() {

        // The last tick may leave a nonzero value on the bar, so it is cleared here.
        progressBar.setProgress(0);

        // The whistle plays unless the pito preference is set to false.
        if(sharedPref.getBoolean("pito", true)) {
            //Pítido
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String dicho = getResources().getString(R.string.pausa) + ejercicioNext;
            //TextToSpeech countdownfinish
            ttsManager.initQueue(dicho);
        }

        //Siguiente ejercicio
        Intent intent1 = new Intent(MainActivity12.this, Pause_13.class);
        // Same target as the next button; the flags need not be set since this timer has already
        // finished.
        startActivity(intent1);
        overridePendingTransition(0,0);
        finish();

    }

    //Configurar el banner inferior
    private void setUpBottomBanner() {
        // Builds a single request that marks DEVICE_ID as a test device before loading it into the
        // banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    //Cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once, so callers only construct it; they set isPaused
         * themselves.
         */
        private DialogCerrarRutina( Context c ) {

            //Dialogo
            final Dialog dialog = new Dialog( c );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones del cuadro de dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Botón cerrar cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                // Dismissing leaves isPaused true, so the countdown stays stopped until resume.
                @Override
                public void onClick(View v) {
                    //Cerar el dialogo
                    dialog.dismiss();
                }
            });

            //Botón salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //La actividad se cancela
                    isCanceled = true;

                    //Cerrar esta actividad
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task with the same
                    // affinity, then opens Clase4Nivel3Entreno1 as the only screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
                }
            });

            //Botón continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerar el dialogo
                    dialog.dismiss();
                }
            });

            // Closing by tapping outside is allowed by setCancelable(true) and, like the close
            // button, only dismisses.
            dialog.show();
        }

    }

    /*** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner pauses and resumes with the activity.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /*** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /*** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so it no longer drives this screen's views once it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
